/*
 * A small synchronized key-value cache kept as a linked list, ordered from most to least recently
 * used and capped at a fixed count. get searches linearly, moves a hit to the front and returns
 * its value. put adds only new keys at the front. Past the limit, put drops the last entry and
 * passes it to onRemoveForKeepBound, an empty hook that subclasses can override.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 로컬 캐쉬 저장소
 */
public class BoundedCacheMap<Key, Value> {

    private int mLimitCount;
    private LinkedList<Item<Key, Value>> mList;

    private class Item<Key, Value> {
        public Item(Key k, Value v) {
            this.key = k;
            this.value = v;
        }


        public Key key;
        public Value value;
    }


    public BoundedCacheMap(int limitCount) {
        mLimitCount = limitCount;
        mList = new LinkedList<Item<Key, Value>>();
    }


    public void onRemoveForKeepBound(Key key, Value value) {
    }


    /**
     * A key already present keeps its old value, and put only refreshes its position through get.
     * With a limit of 2 and puts of A, B, A, C, the list goes A, then B A, then A B, then C A B,
     * and B is evicted.
     */
    public final synchronized void put(Key key, Value value) {

        // 중복키에 대한 오류 처리
        Value existValue = get(key);
        if (existValue == null) {
            mList.addFirst(new Item<Key, Value>(key, value));
            
            int size = mList.size();
            if (size > mLimitCount) {
                Item<Key, Value> removedItem = mList.removeLast();
                
                onRemoveForKeepBound(removedItem.key, removedItem.value);
            }
        }

    }


    public final synchronized Value get(Key key) {

        Item<Key, Value> item = null;

        for (Iterator<Item<Key, Value>> itr = mList.iterator(); itr.hasNext();) {
            Item<Key, Value> cacheItem = itr.next();
            // Matching uses key.equals, so a null key throws NullPointerException once the list is
            // non-empty.
            if (key.equals(cacheItem.key)) {
                item = cacheItem;
                itr.remove();
                break;
            }
        }
        
        if (item == null) {
            return null;
        } else {
            mList.addFirst(item);
            return item.value;
        }
    }


    public final synchronized Value remove(Key key) {

        Item<Key, Value> item = null;

        for (Iterator<Item<Key, Value>> itr = mList.iterator(); itr.hasNext();) {
            Item<Key, Value> cacheItem = itr.next();
            if (cacheItem != null) {
                if (key.equals(cacheItem.key)) {
                    item = cacheItem;
                    itr.remove();
                    break;
                }
            }
        }

        return item != null ? item.value : null;
    }

    public final synchronized void clear() {
        mList.clear();
    }
}
