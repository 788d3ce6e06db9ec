/*
 * Drives one full start of the program and reports how far it got. Control goes from the welcome
 * screen to whatever activity it starts, then optionally to a chosen page, then to text and
 * picture output. When a book was opened, the test then collects two statistics records, opens the
 * book again and forces a failed file read. The main looper is idled after each activity or page
 * change, so queued work runs before the next look. The crash log read at the end reflects
 * everything that came before.
 */
package com.nordavex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.activity.WelcomeScreenActivity;
import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.GlobalSettingParameter;
import com.nordavex.mixobserver.Mci3MLogUtil;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program under Robolectric, which stands in for the Android device: launches the
 * launch screen through the manifest and the application, lets it unpack the bundled book and
 * open the reader, then prints what shows and saves a picture of the screen to
 * target/screen.png. Run it with: mvn -q test -Dtest=StartReader [-Dpage=layout id]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w768dp-h1024dp-mdpi")
public class StartReader {

    @Test
    public void start() throws Exception {
        // The card is mounted first, so the log set up on the next line can use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The application set the crash log up before the storage was mounted: again, as on a
        // device with its card.
        Mci3MLogUtil.configure();
        BlockingQueue<String> stats = new LinkedBlockingQueue<String>();
        // Records the server receives arrive in stats, which the polls below read.
        HttpServer server = ReaderTestSupport.serveStatistics(stats);
        Activity shown = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        // null means the launch screen started nothing next. The run then reports and draws the
        // launch screen itself and skips the statistics and failure steps.
        Intent next = ReaderTestSupport.waitForStart(shown);
        if (next != null) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            // Runs the tasks the new activity posted to the main thread, so its page is in place
            // before it is read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // -Dpage=<layout id> shows that page of the book, as its gotoPage buttons do.
        if (System.getProperty("page") != null && shown instanceof MagazineContentPageActivity) {
            ((MagazineContentPageActivity) shown).onGotoPage(System.getProperty("page"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Activity: " + shown.getClass().getName());
        if (Util.getCurrentBook() != null) {
            System.out.println("Book: " + Util.getCurrentBook().book_id);
        }
        // The first visible page found depth-first from the window's root view, or null if none
        // shows.
        PageModule page = findPage(shown.getWindow().getDecorView());
        if (page != null) {
            System.out.println("Page: " + page.getLayout().id);
        }
        View screen = shown.getWindow().getDecorView();
        // Sized from the decor view after setup; createBitmap throws if either side is zero, so
        // the activity must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
        if (next != null) {
            // poll waits at most ten seconds and returns null, which prints as "null", when no
            // record has come.
            System.out.println("Statistics server got: " + stats.poll(10, TimeUnit.SECONDS));
            // The book opened a second time sends the views record.
            MagazineContentPageActivity again = Robolectric.buildActivity(MagazineContentPageActivity.class, next).setup().get();
            System.out.println("Statistics server got: " + stats.poll(10, TimeUnit.SECONDS));
            // A file the book names is gone from the card: the page showing it fails to read it.
            new File(Constant.ROOT_PATH, "text1.txt").delete();
            again.onGotoPage("cover2");
        }
        File log = new File(GlobalSettingParameter.MCI_LOG_DIR, GlobalSettingParameter.MCI_LOG_NAME);
        System.out.println("Crash log " + log + ":");
        // Lines starting with a tab are the "at" frames of printed stack traces; dropping them
        // leaves each message and exception line.
        Files.readAllLines(log.toPath()).stream().filter(l -> !l.startsWith("\t")).forEach(System.out::println);
        server.stop(0);
    }

    /**
     * Searches depth-first and returns the first visible PageModule. A hidden one ends its branch,
     * and its children are never searched.
     */
    private static PageModule findPage(View view) {
        if (view instanceof PageModule) {
            // The reader holds the pages left within a location, hidden.
            return view.getVisibility() == View.VISIBLE ? (PageModule) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PageModule page = findPage(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }
}
