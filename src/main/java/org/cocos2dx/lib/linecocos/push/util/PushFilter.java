/*
 * Drops repeated push message IDs by remembering recently seen IDs in a bounded cache of ten. Both
 * public checks share one cache, so an ID seen online also counts as a duplicate offline, and the
 * reverse.
 */
package org.cocos2dx.lib.linecocos.push.util;

import org.cocos2dx.lib.linecocos.utils.BoundedCacheMap;

public class PushFilter {

    private static int CACHED_MAX_MESSAGE_COUNT = 10;
    private static BoundedCacheMap<Integer, Integer> sPushIdSet = new BoundedCacheMap<Integer, Integer>(
            CACHED_MAX_MESSAGE_COUNT);


    public static boolean isAvailableOnlinePush(int msgId) {
        return !isDuplicatedPush(msgId);
    }


    public static boolean isAvailableOfflinePush(int msgId) {
        return !isDuplicatedPush(msgId);
    }


    private static boolean isDuplicatedPush(int msgId) {
        Integer existId = sPushIdSet.get(msgId);
        sPushIdSet.put(msgId, msgId);

        return existId != null;
    }

}
