/*
 * Looks up an Integer for an archive using a nested map from entry name to a map of SHA-1 digest
 * to value. findZipMatch walks the entries, and for each name found in the outer map it gets a
 * digest from readManifestDigest. That digest comes from MANIFEST.MF when present; otherwise the
 * entry is hashed through readEntryDigest and sha1Digest. Failures produce null rather than
 * exceptions.
 */
package com.linecorp.mobilesec.litmus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipSigner {
    
    /**
     * Public instance holders; the static lookups below do not read them.
     */
    public Map lookupMap = new HashMap();
    public List fileList = new ArrayList();

    ZipSigner() { }

    /**
     * Returns the value mapped to the digest of the first matching entry, or null.
     */
    public static Integer findZipMatch(String filePath, HashMap m)
    {
        ZipFile z=null;
        Integer ret = null;
        Enumeration<? extends ZipEntry> entries;
        // Stops at the first entry whose digest appears in its inner map. An entry with no digest
        // or an unmatched digest lets the scan continue. A missing or unreadable file lands in the
        // catch and returns null.
        try {
            for (z = new ZipFile(filePath), entries = z.entries(), ret = null; 
                    entries.hasMoreElements() && ret == null; ) 
            {
                ZipEntry e=entries.nextElement();
              
                HashMap fm = (HashMap)(m.get(e.getName()));
                if (fm != null) 
                {
                    String digest = readManifestDigest(z, e.getName());
                    if (digest == null) continue;
                    ret = (Integer)(fm.get(digest));
                }
            }
        }
        catch (Exception itt) {
        }
        finally
        {
            // Closes the archive on every path, ignoring close errors.
            if( z != null)
                try {
                    z.close();
                } catch (IOException e) {
                }
        }
        
        return ret;
    }
    
    /** 
     * Reads the SHA1-Digest recorded for the entry in MANIFEST.MF.
     * If none is found, the digest of the entry itself is computed.
     */
    private static String readManifestDigest(ZipFile z, String targetEntry) {
        String digest = null;
        BufferedReader r = null;
        ZipEntry e = null;
        InputStream in = null;

        try {
            if ((e = z.getEntry("META-INF/MANIFEST.MF")) != null) {
                in = z.getInputStream(e);
                r = new BufferedReader(new InputStreamReader(in));
                for (String entry = null; digest == null && (entry = r.readLine()) != null; ) {
                    if (entry.length() == 0) continue;
                    if (entry.startsWith("Name: ")) 
                    {

                        String next = r.readLine();
                        // Manifest continuation lines start with a space and are joined back, so
                        // "Name: res/a" followed by " b.xml" compares as "Name: res/ab.xml".
                        for (; next != null && next.startsWith(" "); next = r.readLine()) entry += next.substring(1);
                        if (!entry.equals("Name: " + targetEntry)) continue;
                        // Only the first line after the name block is checked. It must split on
                        // spaces into exactly two parts, with the key SHA1-Digest in any letter
                        // case. The scan ends at the first matching name even when no digest is
                        // found there.
                        if ( next == null) break;
                        
                        String[] nextEntry = next.split(" ");
                        if (nextEntry != null && nextEntry.length == 2 && 
                                nextEntry[0].equalsIgnoreCase("sha1-digest:")) 
                        {
                            digest = nextEntry[1];
                        }
                        break;
                    }
                }
            }
            // Falls back to hashing the entry itself, which also produces Base64 text.
            if( digest == null)
                digest = readEntryDigest(z, z.getEntry(targetEntry));
        }
        catch (Exception itt) { }
        finally 
        {
            try 
            {
                // r wraps in; both are closed here and any close error is ignored.
                if (in != null) in.close();
                if (r != null) r.close();
            } catch (IOException ioe) { }
        }
        return digest;
    }
    
    public static String readEntryDigest(ZipFile z, ZipEntry e)
    {
        String digest = null;
        // A null entry, such as a name absent from the archive, yields null, and so does a read
        // error.
        if( e != null)
        {
            try (InputStream is = z.getInputStream(e))
            {
                byte[] digestBytes = sha1Digest(is);
                digest = new String(Base64.encode(digestBytes));
            }
            catch (Exception ex) { }
        }
        
        return digest;
    }

    /**
     * Compute the SHA1 digest of an input stream.
     */
    public static byte[] sha1Digest(InputStream input) throws IOException {
        // Reads in 1024-byte chunks until end of stream and returns the 20-byte digest. Returns
        // null if SHA1 is unavailable; read errors propagate to the caller.
        try 
        {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] buffer = new byte[1024];
            int read = input.read(buffer);

            while (read != -1) {
                md.update(buffer, 0, read);
                read = input.read(buffer);
            }
            return md.digest();
        } 
        catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        }
        return null;
    }
}
