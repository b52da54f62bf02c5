package org.cocos2dx.lib.linecocos.cache;

import java.net.URLEncoder;

import jp.quatenex.android.commons.lang.StringUtils;

/**
 * Turns cache keys, usually URLs, into file names relative to the disk cache directory.
 */
public class FileCacheHelper {
    /**
     * 캐쉬 파일 확장자
     */
    public static final String CACHE_POSTFIX = ".tmp";

    /**
     * 캐쉬 키를 ram 캐시나 disck 캐시에 사용될 storeName 으로 변경합니다.
     * 
     * @param key
     *            캐쉬 키
     * @return 캐쉬 키를 ram 캐시나 disck 캐시에 사용될 storeName
     */
    public static String getCacheNameFromKey (String key) {
        String cacheName;
        if (StringUtils.isEmpty(key)) {
            // Empty or null keys give a null name rather than an exception.
            cacheName = null;
        }
        else {
            cacheName = key.replace("http://", "").replace("https://", "");
            cacheName = getPathWithUrlEncodeFileName(cacheName);
            cacheName = cacheName + CACHE_POSTFIX;
        }

        return cacheName;
    }

    /**
     * 전체 경로 중 파일명만 URL Encoding 하여 반환한다.
     * 
     * @param fullPath
     *            전체 경로
     * @return 파일명이 Encoding 된 상태의 전체경로
     */
    private static String getPathWithUrlEncodeFileName (String fullPath) {
        String result;
        int indexForFileName = fullPath.lastIndexOf('/');
        if (indexForFileName < 0) { // 파일명만 있는 경우
            result = URLEncoder.encode(fullPath);
        }
        else {
            String fileName = fullPath.substring(indexForFileName + 1);
            // Replaces every occurrence of the file name text, so a directory segment equal to or
            // containing it is encoded too.
            result = fullPath.replace(fileName, URLEncoder.encode(fileName));
        }

        return result;
    }
}
