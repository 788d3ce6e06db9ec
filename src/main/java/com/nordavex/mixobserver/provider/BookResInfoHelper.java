/*
 * Reads and writes a book's per-url download progress as a Properties file in the book's folder.
 * One shared instance serves all calls, and its methods are synchronized, so a load never
 * interleaves with the load-then-store of a save. A save merges the info's listed entries over the
 * saved file and rewrites the file whole.
 */
package com.nordavex.mixobserver.provider;

import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Keeps the download progress of a book's resources in a small file in the book's folder, one
 * "url=progress" line per resource.
 */
public class BookResInfoHelper {

    public static final String FILE_NAME = "resinfo.properties";

    private static BookResInfoHelper sInstance;

    public static synchronized BookResInfoHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BookResInfoHelper();
        }
        return sInstance;
    }

    /**
     * @param path the book's folder
     * @return the saved progress by url, empty when none was saved
     */
    public synchronized Properties loadProgress(String path) {
        Properties progress = new Properties();
        File file = new File(path, FILE_NAME);
        // When no file exists yet, the result is an empty set; a read error is only logged.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                progress.load(in);
            } catch (IOException e) {
                Util.printExceptionInfo(e);
            }
        }
        return progress;
    }

    /**
     * Writes the progress of the resources the info lists over the saved ones; those fetched
     * before it was read keep their saved 100.
     */
    public synchronized void saveBookResInfo(BookResInfo info) {
        Properties progress = loadProgress(info.getPath());
        for (ResInfo resInfo : info.getToDownloadList()) {
            // Progress is written as decimal text, replacing any saved value for the same url.
            progress.setProperty(resInfo.getUrl(), String.valueOf(resInfo.getProgress()));
        }
        // The whole file is rewritten, so entries kept only by the merge above survive.
        try (OutputStream out = new FileOutputStream(new File(info.getPath(), FILE_NAME))) {
            progress.store(out, null);
        } catch (IOException e) {
            Util.printExceptionInfo(e);
        }
    }
}
