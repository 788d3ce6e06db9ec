/*
 * Provides helpers that the Robolectric tests share: resetting storage, waiting on the main looper
 * for a started activity, a local HTTP server that collects statistics, synthetic flings, and
 * opening the reader through the launch screen. Tests call resetStorage before building activities
 * with these helpers.
 */
package com.nordavex.mixobserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.nordavex.activity.WelcomeScreenActivity;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.util.Util;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.concurrent.BlockingQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared steps of the tests: one external storage folder for the whole run (the app keeps its
 * paths in static fields), emptied before each test, and the launch as the host does it.
 */
public class ReaderTestSupport {

    /**
     * Made absolute so Files built from it don't depend on the working directory.
     */
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();

    public static void resetStorage() {
        // Deleting and recreating the folder gives every test an empty card. The shadow
        // environment then points at it and reports it as mounted, so the app sees usable external
        // storage.
        Util.delFolder(SDCARD.getPath());
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Runs the main looper until the activity starts another one, or 10 s pass. */
    public static Intent waitForStart(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // idle runs every task posted to the main looper, and the sleep gives background
            // threads time between checks. 500 rounds of 20 ms make the 10 s limit, and null means
            // nothing was started in that time.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /**
     * Serves the statistics host (stats.example, 127.0.0.1 in src/test/resources/hosts) on port
     * 80; the decoded JSON it receives goes to received.
     */
    public static HttpServer serveStatistics(BlockingQueue<String> received) throws Exception {
        // Listens on port 80 of the loopback interface; a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            // Takes everything after the first "data=" in the raw query (5 is that text's length)
            // and URL-decodes it as UTF-8, so each request adds one JSON string to the queue.
            received.add(URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "utf-8"));
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A fling across the activity between two points given as fractions of its screen. */
    public static void fling(Activity activity, float fx1, float fy1, float fx2, float fy2) {
        View screen = activity.getWindow().getDecorView();
        // Fractions become pixels of the decor view; for example, 0.9 of a screen 1000 pixels wide
        // gives x = 900.
        float x1 = fx1 * screen.getWidth(), y1 = fy1 * screen.getHeight();
        float x2 = fx2 * screen.getWidth(), y2 = fy2 * screen.getHeight();
        long t = SystemClock.uptimeMillis();
        // A down, a move to the midpoint 20 ms later and an up at 40 ms make a short, fast swipe.
        // idle then runs whatever the gesture posted.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, y2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the launch screen and opens the reader it starts. */
    public static MagazineContentPageActivity openReader() throws InterruptedException {
        Activity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get();
        Intent intent = waitForStart(welcome);
        return Robolectric.buildActivity(MagazineContentPageActivity.class, intent).setup().get();
    }
}
