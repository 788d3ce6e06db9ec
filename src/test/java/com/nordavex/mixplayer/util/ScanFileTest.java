/*
 * Builds a book folder on a freshly reset card and checks what ScanChapters returns, and that
 * ScanBooks finds nothing when the unpacked-books location is a plain file. Only a.png should be
 * picked: it is the one lower-case .png that sits exactly two folders below the book and does not
 * start with "._".
 */
package com.nordavex.mixplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordavex.mixobserver.ReaderTestSupport;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanFileTest {

    @Test
    public void scanChaptersTakesThePngsTwoLevelsBelowTheBookAndScanBooksSkipsAPlainFile() throws Exception {
        ReaderTestSupport.resetStorage();
        File book = new File(ReaderTestSupport.SDCARD, "book");
        // Each other name breaks one of those rules: a "._" prefix, an upper-case extension, a
        // .jpg, one folder too deep, or too shallow.
        for (String name : new String[] {"c1/pics/a.png", "c1/pics/._a.png", "c1/pics/b.PNG",
                "c1/pics/c.jpg", "c1/pics/deeper/d.png", "c1/e.png", "f.png"}) {
            new File(book, name).getParentFile().mkdirs();
            new File(book, name).createNewFile();
        }

        assertEquals(Arrays.asList(new File(book, "c1/pics/a.png").getPath()),
                new ScanFile().ScanChapters(book.getPath()));
        // A book path that does not exist gives an empty list, not an exception.
        assertTrue(new ScanFile().ScanChapters(new File(book, "missing").getPath()).isEmpty());
        // A plain file where the unpacked books belong gives none.
        new File(ReaderTestSupport.SDCARD, "MixReader").mkdir();
        new File(ReaderTestSupport.SDCARD, "MixReader/MixReader").createNewFile();
        assertTrue(new ScanFile().ScanBooks().isEmpty());
    }
}
