/*
 * Extracts every entry of a zip archive into a folder, recreating the entry paths under it. Each
 * entry is copied through one shared 8 KB buffer.
 */
package com.nordavex.mixobserver.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class UnZip {

    /**
     * Unpacks every entry of the zip under dir, keeping the entry paths.
     */
    public static void readByApacheZipFile(String archive, String dir)
            throws FileNotFoundException, ZipException, IOException {
        // The check comes first, so a missing archive surfaces as a FileNotFoundException naming
        // the path rather than as a ZipFile error.
        if (!new File(archive).exists()) {
            throw new FileNotFoundException(archive);
        }
        File root = new File(dir);
        ZipFile zip = new ZipFile(archive);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            // Entries are copied one at a time, so a single buffer can serve all of them.
            byte[] buffer = new byte[8192];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A file entry can arrive without its folder entries, so its parent folders are
                // created before writing; an existing file at that path is overwritten.
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    os.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
