package org.cocos2dx.lib.linecocos.cache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

/**
 * Stores cached files under one external directory with at least 10 MB free, chosen once at
 * construction.
 */
public class FileCacheManager {
    private String mDefaultCacheDir;

    public FileCacheManager (Context context) {
        setCacheDir(context);
    }

    /**
     * 기본 캐쉬 경로 설정한다.
     * @param context 어플리케이션 글로벌 context
     */
    private void setCacheDir (Context context) {
        File defaultCacheDirectory;

        // 10485760 bytes is 10 MB, the minimum free space required of the chosen folder.
        defaultCacheDirectory = FileUtils.getExternalFolderWithEnoughStorage(context, "cache", true, 10485760L);        
        mDefaultCacheDir = defaultCacheDirectory.getAbsolutePath();

        if (!defaultCacheDirectory.exists()) {
            // 없는 경우만 생성
            defaultCacheDirectory.mkdirs();

            // The .nomedia file keeps cached images out of the media scanner; it is only created
            // when the directory is new.
            createNoMediaFile(defaultCacheDirectory);
        }
    }

    /**
     * .nomedia 파일 생성
     * @param cacheDir 캐쉬 경로
     */
    private void createNoMediaFile (File cacheDir) {
        File noMediaFile = new File(cacheDir, ".nomedia");

        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            }
            catch (IOException e) {
                LogObjects.CACHE_LOG.debug("creating nomedia file is failed");
            }
        }
    }

    /**
     * 캐쉬의 파일 경로(디렉토리 경로 포함)
     * @param fileName 캐쉬명
     * @return 캐쉬의 파일 경로
     */
    public String getFilePath (String fileName) {
        StringBuilder filePath = new StringBuilder(50);
        filePath.append(mDefaultCacheDir);
        // File names may contain slashes, so the result can point into subdirectories of the
        // cache.
        filePath.append("/").append(fileName);

        return filePath.toString();
    }

    public boolean isExist (String fileName) {
        File file = new File(getFilePath(fileName));

        return file.exists();
    }

    public String getAbsoluteFilePath (String fileName) {
        String filePath;

        File file = new File(getFilePath(fileName));

        if (file.exists())
            filePath = file.getAbsolutePath();
        else
            filePath = "";

        // Returns an empty string, not null, when the file is missing.
        return filePath;
    }

    /**
     * 디스크 캐시에 저장한다.
     * @param cacheName 캐쉬명
     * @param inputStream 캐쉬 내용
     * @return 디스크 캐시 파일 경로(디렉토리 경로 포함)
     * @throws Exception
     */
    public String putCache (String cacheName, InputStream inputStream) throws Exception {
        FileOutputStream fos = null;
        try {
            String filePath = getFilePath(cacheName);
            File file = new File(filePath);
            // Subdirectories from URL paths must exist before the stream is opened.
            file.getParentFile().mkdirs();
            LogObjects.CACHE_LOG.debug("put into disk cache ::::::::: " + filePath);
            fos = new FileOutputStream(file);
            // An existing file is overwritten; if copying fails the partly written file is
            // deleted.
            FileUtils.copy(inputStream, fos);

            return filePath;
        }
        catch (Exception e) {
            new File(getFilePath(cacheName)).delete();
            throw e;
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch (Exception ignored) {}
            }
        }
    }

    public void allClear () {
        LogObjects.CACHE_LOG.warn("kick out of disk cache ::::::::: ");
        File cacheDirectory = new File(mDefaultCacheDir);
        FileUtils.deleteSubFile(cacheDirectory);
        // The .nomedia file is deleted along with the contents, so it is recreated.
        createNoMediaFile(cacheDirectory);
    }

    public void clear(String cacheName) {
        LogObjects.CACHE_LOG.warn("kick out of disk cache ::::::::: ");
        // Unlike the other methods, the name is used directly as a path, not resolved inside the
        // cache directory.
        File cacheDir = new File(cacheName);
        FileUtils.deleteDir(cacheDir);
    }

    /**
     * 해당 키가 있다면 파일의 경로를 아니면 null을 리턴한다.
     */
    public String getCachePath (String cacheName) {
        String path = null;
        if (isExist(cacheName)) {
            path = getFilePath(cacheName);
        }
        return path;
    }
}
