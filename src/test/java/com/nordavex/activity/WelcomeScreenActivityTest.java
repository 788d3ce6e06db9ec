/*
 * Tests the launch screen on freshly reset external storage. On first start it copies and unpacks
 * the bundled zip into the MixReader folder and starts the reader on the first book. A copy the
 * same size as the asset counts as already unpacked, while a copy of any other size is unpacked
 * again. With no book it shows a toast and finishes, and back finishes every activity. launch runs
 * the screen, waits for the activity it starts and checks that it is finishing.
 */
package com.nordavex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.util.UnZip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenActivityTest {

    // No field touches Constant: its paths are fixed when it loads, after setUp.
    private final File unpacked = new File(ReaderTestSupport.SDCARD, "MixReader");
    private final File zip = new File(unpacked, "MixReader.zip");
    private final File marker = new File(unpacked, "marker");

    @Before
    public void setUp() {
        ReaderTestSupport.resetStorage();
    }

    private Intent launch() throws InterruptedException {
        // setup runs create, start and resume, so the launch screen begins its work as it would on
        // a device.
        Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Intent next = ReaderTestSupport.waitForStart(welcome);
        assertTrue(welcome.isFinishing());
        return next;
    }

    /**
     * Puts an exact copy of the bundled asset zip where the app keeps its copy, without unpacking
     * it.
     */
    private void copyAssetZip() throws Exception {
        unpacked.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(Constant.ZIP_FILE_NAME);
                OutputStream out = new FileOutputStream(zip)) {
            in.transferTo(out);
        }
    }

    @Test
    public void firstStartUnpacksAndOpensTheFirstBook() throws Exception {
        Intent next = launch();

        assertEquals(MagazineContentPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("MixReader/Book1", next.getStringExtra(Constant.KEY_CURRENT_BOOK_NAME));
        assertEquals("Book1", next.getStringExtra(Constant.KEY_CURRENT_BOOK_ID));
        assertEquals(768, next.getIntExtra(Constant.KEY_CURRENT_BOOK_WIDTH, 0));
        assertTrue(new File(unpacked, "MixReader/Book1/mix.xml").exists());
        assertTrue(new File(unpacked, ".nomedia").exists());
    }

    @Test
    public void copyOfTheAssetsSizeIsReused() throws Exception {
        copyAssetZip();
        // The zip is unpacked by hand and a marker is added; if the marker survives, the launch
        // neither re-unpacked nor cleared the folder.
        UnZip.readByApacheZipFile(zip.getPath(), unpacked.getPath());
        marker.createNewFile();

        Intent next = launch();

        assertNotNull(next);
        assertTrue(marker.exists());
    }

    @Test
    public void copyOfAnotherSizeIsUnpackedAgain() throws Exception {
        unpacked.mkdirs();
        try (OutputStream out = new FileOutputStream(zip)) {
            // Three bytes make the copy's size differ from the asset's, which should force a new
            // copy and unpack.
            out.write(new byte[] {1, 2, 3});
        }
        marker.createNewFile();

        Intent next = launch();

        assertNotNull(next);
        // The marker is gone, so the folder was cleared before the fresh unpack.
        assertFalse(marker.exists());
        assertTrue(zip.length() > 3);
        assertTrue(new File(unpacked, "MixReader/Book1/mix.xml").length() > 0);
    }

    @Test
    public void noBookToastsAndFinishes() throws Exception {
        // The zip matches the asset's size but was never unpacked, so the launch skips unpacking
        // and finds no book folder.
        copyAssetZip();

        Intent next = launch();

        assertNull(next);
        // The text must match the app's no-book message exactly.
        assertEquals("未找到任何书籍!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backExitsTheWholeApplication() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).create().get();
        Activity other = Robolectric.buildActivity(Activity.class).create().get();

        // onKeyDown must report the back key as handled and finish both the launch screen and an
        // unrelated activity.
        assertTrue(welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        assertTrue(welcome.isFinishing());
        assertTrue(other.isFinishing());
        // Idling runs whatever the finish posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
