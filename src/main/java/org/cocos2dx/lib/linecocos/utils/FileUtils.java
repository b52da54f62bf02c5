/*
 * Static helpers for picking a storage folder, reading streams and files into memory, copying
 * streams, measuring free space, and sizing or deleting directory trees. Folder lookup first tries
 * the app's folder under external storage, which must be mounted read-write. The three- and
 * four-argument variants can fall back to the internal files directory. The text readers decode
 * UTF-8 and share the copy loops and the 4096-unit buffer. Many failures are logged or swallowed
 * and come back as null, an empty string or partial output; the save methods and the asset reader
 * throw instead.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class FileUtils {

    /**
     * Length of the copy buffers: bytes in copy(InputStream, OutputStream), chars in copy(Reader,
     * Writer) and toString(File).
     */
    private static final int IO_BUFFER_SIZE = 4096;

    /**
     * True only for MEDIA_MOUNTED. A read-only mount counts as available but not writeable, so it
     * returns false, just as an unmounted card does.
     */
    public static boolean isAvailableExternalMemory() {
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }

    /**
     * Builds <external root>/Android/data/<package>/ with a trailing slash, so callers can append
     * a relative path directly. Any exception while building it gives null. It does not check
     * whether storage is mounted.
     */
    public static String getBaseFolderPath(Context context) {
        String externalBaseFolderPath = null;
        try {
            externalBaseFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/";
        } catch (Exception e) {
        }

        return externalBaseFolderPath;
    }

    /**
     * Returns null when external storage is not writable or the base path is null; otherwise it
     * creates the folder and its parents if missing. The mkdirs result is ignored, so the File is
     * returned even if creation did not succeed.
     */
    public static File getExternalFolder(Context context, String relativePath) {
        File folder = null;

        if (isAvailableExternalMemory()) {
            String externalBaseFolderPath = getBaseFolderPath(context);
            if (externalBaseFolderPath != null) {
                folder = new File(externalBaseFolderPath + relativePath);

                if (folder.exists() == false) {
                    folder.mkdirs();
                }
            }
        }

        return folder;
    }

    /**
     * With applyInternalIfFailed, a null external result is replaced by the same relative path
     * under the internal files directory; that internal folder is not created here.
     */
    public static File getExternalFolder(Context context, String relativePath, boolean applyInternalIfFailed) {
        File folder = getExternalFolder(context, relativePath);
        if (folder == null && applyInternalIfFailed) {
            folder = new File(getProgramDataFolderPath(context, relativePath));
        }
        return folder;
    }

    /**
     * Also falls back when the external volume has less than enoughStorage bytes free. Example:
     * enoughStorage of 50 MB with 20 MB free gives the internal folder, even though the external
     * one was just created. Without applyInternalIfFailed, the external result, which may be null,
     * is returned either way.
     */
    public static File getExternalFolderWithEnoughStorage(Context context, String relativePath, boolean applyInternalIfFailed,
        long enoughStorage) {
        File folder = getExternalFolder(context, relativePath);
        if (folder == null || !isExternalStorageHasEnoughMemory(enoughStorage)) {
            if (applyInternalIfFailed) {
                folder = new File(getProgramDataFolderPath(context, relativePath));
            }
        }
        return folder;
    }

    public static String getProgramDataFolderPath(Context context, String relativePath) {
        // With an empty relativePath the result ends in a slash; moveAssetToInternal depends on
        // this when it appends its target name.
        return context.getFilesDir() + "/" + relativePath;
    }

    /**
     * Reads the whole stream into memory through copy; on failure it logs the error and returns
     * null. Only the in-memory output is closed; the caller still owns the input stream.
     */
    public static byte[] toByteArray(final InputStream is) {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            copy(is, out);
            return out.toByteArray();
        } catch (Exception e) {
            LogObjects.CACHE_LOG.error(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignore) { ; }
            }
        }
        return null;
    }

    /**
     * Decodes UTF-8 into a char array. Closing the InputStreamReader also closes the given stream.
     */
    public static char[] toCharArray(final InputStream is) {
        Reader r = null;
        CharArrayWriter w = null;
        try {
            r = new InputStreamReader(is, "UTF-8");
            w = new CharArrayWriter();
            copy(r, w);
        } catch (IOException e) {
            LogObjects.CACHE_LOG.error(e);
        } finally {
            try {
                r.close();
                w.close();
            } catch (Exception ignore) { ; }
        }
        // whatever was copied before a failure is still returned
        return w.toCharArray();
    }

    /**
     * Reads line by line, so every line, the last included, ends with \n, and \r\n becomes \n:
     * "a\r\nb" yields "a\nb\n". Both reader and stream are closed. On an I/O error, the text read
     * so far is returned.
     */
    public static String toString(final InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            while((line = br.readLine()) != null) {
                sb.append(line+"\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
                is.close();
            } catch (Exception ignore) { ; }
        }
        return sb.toString();
    }

    /**
     * Returns the file's whole UTF-8 content with line endings untouched, or null on any failure,
     * such as a missing file.
     */
    public static String toString(File src) {
        StringWriter sw = new StringWriter();
        FileInputStream fis = null;
        try {
            final char[] buffer = new char[IO_BUFFER_SIZE];
            fis = new FileInputStream(src);
            Reader br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            int rsz;
            while (true) {
                rsz = br.read(buffer);
                if (rsz == -1) {
                    // This return inside try still runs the finally block, which closes the file
                    // stream.
                    return sw.toString();
                }
                sw.write(buffer, 0, rsz);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                fis.close();
                sw.close();
            } catch (Exception ignore) { ; }
        }
    }

    /**
     * Copies until read returns -1. Neither stream is flushed or closed, so the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[IO_BUFFER_SIZE];
        int c;
        while(true) {
            c = in.read(buffer);
            if(-1 == c) {
                return;
            }
            out.write(buffer, 0 , c);
        }
    }

    /**
     * The final flush is required because the BufferedWriter is never closed; without it the last
     * partial buffer would not reach out. Neither underlying stream is closed.
     */
    public static void copy(Reader in, Writer out) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        BufferedWriter writer = new BufferedWriter(out);
        final char[] buf = new char[IO_BUFFER_SIZE];
        int count;
        while((count = reader.read(buf)) != -1) {
            writer.write(buf, 0, count);
        }
        writer.flush();
    }

    /**
     * True when free external space is at most 1 MiB (1024 * 1024 = 1,048,576 bytes). A StatFs
     * failure is logged and reported as not full.
     */
    public static boolean isExternalStorageAlmostFull() {
        if (isAvailableExternalMemory()) {
            try {
                StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
                // Both factors are widened to long before multiplying so large volumes do not
                // overflow int: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
                long avaliableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
                if (avaliableSpace <= (1024 * 1024)) {
                    return true;
                }
            } catch (Exception ex) {
                LogObjects.MAIN_LOG.error("isExternalStorageAlmostFull occured Exception.", ex);
            }
            return false;
        }
        // unusable external storage counts as full
        return true;
    }

    /**
     * Does not check mount state. The comparison is inclusive, so exactly enoughStorage bytes free
     * passes. A StatFs failure is logged and counts as not enough.
     */
    public static boolean isExternalStorageHasEnoughMemory(long enoughStorage) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            long avaliableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
            if (avaliableSpace >= enoughStorage) {
                return true;
            }
        } catch (Exception ex) {
            LogObjects.MAIN_LOG.error("isExternalStorageHasEnoughMemory occured Exception.", ex);
        }
        return false;
    }

    /**
     * Unlike the two checks above, any exception from StatFs propagates to the caller.
     */
    public static long getAvailableSpace(boolean externalStorage) {
        String path;
        if (externalStorage) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            path = Environment.getDataDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(path);
        long avaliableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return avaliableSpace;
    }

    /**
     * A plain file gives its own length. A directory that cannot be listed adds 0.
     */
    public static long getDirSize(File rootFile) {
        long size = 0;
        if (rootFile.isFile()) {
            size = rootFile.length();
        } else {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        size += f.length();
                    } else {
                        size += getDirSize(f);
                    }
                }
            }
        }
        return size;
    }

    /**
     * Deletes contents depth-first before the root, because File.delete does not remove a
     * directory that still has entries. Failed deletes are ignored.
     */
    public static void deleteDir(File rootFile) {

        if (rootFile.isFile()) {
            rootFile.delete();
        } else {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else {
                        deleteDir(f);
                    }
                }
            }
        }
        // For a plain root this is a second delete, which just returns false.
        rootFile.delete();
    }

    /**
     * Same walk as deleteDir, but a directory root is kept and only its contents are removed; a
     * plain file root is deleted.
     */
    public static void deleteSubFile(File rootFile) {
        if (rootFile.isFile()) {
            rootFile.delete();
        } else {
            File[] files = rootFile.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    } else {
                        deleteDir(f);
                    }
                }
            }
        }
    }

    /**
     * Joins the lines with no separator, so line breaks are dropped. No charset is given to the
     * reader, and all errors are thrown to the caller.
     */
    public static String getStringFromAssets(Context ctx, String fileName)  throws Exception {
        StringBuffer resultJSON = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.getAssets().open(fileName)));
        String str=null;
        while((str = reader.readLine()) != null) {
            resultJSON.append(str);
        }
        reader.close();
        return resultJSON.toString();
    }

    /**
     * An existing file's path is returned without writing and without recycling the bitmap.
     * Otherwise the bitmap is written as PNG, which is lossless and ignores the quality argument,
     * and then recycled, so callers must not use it afterwards.
     */
    public static String saveImage(Bitmap image, String filePath) throws Exception {
        File f = new File(filePath);
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        // Parents are created first so the FileOutputStream can open the file.
        f.getParentFile().mkdirs();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(f);
            image.compress(Bitmap.CompressFormat.PNG, 0, fout);
            fout.flush();
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
        image.recycle();
        return f.getAbsolutePath();
    }

    /**
     * Skips writing if the target exists; a failed write deletes the partial file. The input
     * stream is not closed here.
     */
    public static String saveFile(InputStream is, String filePath) throws Exception {
        File f = new File(filePath);
        if (f.exists()) {
            return f.getAbsolutePath();
        }
        f.getParentFile().mkdirs();
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(f);
            FileUtils.copy(is, fout);
            fout.flush();
        } catch (Exception e) {
            f.delete();
            // Rethrown after the partial file is deleted, so the caller sees the original failure;
            // finally still closes the output.
            throw e;
        } finally {
            if (fout != null) {
                fout.close();
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Copies asset from to the path to under the internal files directory and returns the full
     * path. An existing target is kept unless overwrite is true. An I/O error gives an empty
     * string, not null.
     */
    public static String moveAssetToInternal(Context context, String from, String to, boolean overwrite) {
        String filesRepositoryPath = FileUtils.getProgramDataFolderPath(context, "");
        String toFilePath =  filesRepositoryPath +  to;
        File toFile = new File(toFilePath);

        if (toFile.exists() && overwrite == false) {
            LogObjects.DB_LOG.debug("no need to move asset to internal : " + toFilePath);
            return toFilePath;
        }
        InputStream is = null;
        OutputStream out = null;
        try {

        is = context.getAssets().open(from);
        toFile.getParentFile().mkdirs();
        out = new FileOutputStream(toFilePath);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1){
            out.write(buf, 0, len);
        }
        // Both streams are closed here and again in finally; any exception from the second close
        // is ignored.
        is.close();
        out.flush();
        out.close();
            LogObjects.DB_LOG.debug("moved asset to internal : " + toFilePath);
        } catch(IOException e) {
            LogObjects.MAIN_LOG.debug(e.getMessage());
            // a partly written target is deleted so a later call copies it again
            if (out != null) {
                toFile.delete();
            }
            return "";
        } finally {
            try {
                is.close();
                out.close();
            } catch (Exception ignore) { ; }
        }

        return toFilePath;
    }
}
