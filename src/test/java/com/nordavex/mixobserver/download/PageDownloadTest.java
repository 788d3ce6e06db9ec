/*
 * Drives the reader's page download path against a local HTTP server and checks three things: the
 * exact requests that reach it, what the page module shows, and the progress the download manager
 * reports. setUp resets storage and the singleton manager, and swaps the HTTP client's thread pool
 * so each request starts on a later main-looper turn. It then writes the book's layout and
 * thumbnail into the root directory and starts the server. Each test queues answers per zip name,
 * then calls pumpUntil to idle the main looper while the pool threads and the server thread work.
 * tearDown stops the server so the next test gets a fresh port.
 */
package com.nordavex.mixobserver.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.PageModule;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The book pagedown/PageDown fetches its pages from a server answering each zip in turn (404: none).
 */
@RunWith(RobolectricTestRunner.class)
public class PageDownloadTest {

    /**
     * Answers queued per requested file name. The server polls the head while more than one body
     * remains and otherwise keeps peeking the last one, so answers(bad, good) serves bad once and
     * good ever after. A name with no entry gets a 404.
     */
    private final Map<String, LinkedList<byte[]>> mAnswers = new HashMap<>();
    /**
     * A Vector because the server thread appends while the test thread reads. Each entry is the
     * file name, a space, then the Range header or "null" when none was sent.
     */
    private final List<String> mRequests = new Vector<>();
    private HttpServer mServer;
    /** The next answer stops after this many bytes, as a dropped connection does (0: whole). */
    private volatile int mCut;
    /**
     * Base URL with a trailing slash, built from the port the system picked when the server
     * started.
     */
    private String mUrlRoot;
    /**
     * The book's root directory, read from Constant.ROOT_PATH only after setRootPath has set it.
     */
    private File mRoot;

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        // The manager is a singleton that outlives a test.
        DownloadManager.getInstance().resetListenerQueue();
        // The library sets a resumed request's Range header just after handing the request to
        // its pool, so the pool here starts each request on the main thread's next turn.
        Field client = DownloadManager.class.getDeclaredField("mDownloadClient");
        // Reflection reaches the client the manager holds, so its pool can be replaced.
        client.setAccessible(true);
        ((AsyncHttpClient) client.get(DownloadManager.getInstance())).setThreadPool(
                new ThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
                    @Override
                    public void execute(Runnable request) {
                        // Deferring super.execute to the main looper means no request thread runs
                        // until pumpUntil idles the looper, which happens after the library has
                        // set the Range header.
                        new Handler(Looper.getMainLooper()).post(() -> super.execute(request));
                    }
                });
        DownloadManager.getInstance().setCurBookId("");
        // Must run before the next line: it sets Constant.ROOT_PATH from the book id, base path
        // and app folder.
        MagazineContentPageActivity.setRootPath("PageDown", Constant.BASE_PATH, "MixReader");
        mRoot = new File(Constant.ROOT_PATH);
        mRoot.mkdirs();
        // Only the zips come from the server; the layout and thumbnail are written locally so the
        // reader can open the book before anything is fetched.
        for (String name : new String[] {"mix.xml", "thumb.png"}) {
            Files.write(new File(mRoot, name).toPath(), data("PageDown/" + name));
        }
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Dropping the leading slash turns "/page1.zip" into the key used in mAnswers.
            String name = exchange.getRequestURI().getPath().substring(1);
            String range = exchange.getRequestHeaders().getFirst("Range");
            mRequests.add(name + " " + range);
            LinkedList<byte[]> answers = mAnswers.get(name);
            // A missing entry and an empty queue both give null, which is answered with a 404.
            byte[] body = answers == null ? null : answers.size() > 1 ? answers.poll() : answers.peek();
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Strips every non-digit, so "bytes=50-" gives 50; only open-ended ranges are
                // parsed.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // For a 1000-byte zip resumed at 100, this sends "bytes 100-999/1000".
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                // The declared length is the whole remainder even when mCut shortens the write, so
                // the client sees the stream end early.
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                // mCut is an end index into the body, not a byte count from the range start. It is
                // consumed by the one answer that uses it.
                int to = mCut > 0 ? mCut : body.length;
                mCut = 0;
                exchange.getResponseBody().write(body, from, to - from);
            }
            exchange.close();
        });
        mServer.start();
        mUrlRoot = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void theButtonDownloadsThePageThenTheRestAndARestartRemembers() throws Exception {
        // A single queued body, so every request for page1.zip gets the whole zip.
        mAnswers.put("page1.zip", answers(data("page1.zip")));
        byte[] page2 = data("page2.zip");
        // Part of page 2 was fetched before: the rest comes with a Range request, once served.
        Files.write(new File(mRoot, "page2.zip").toPath(), Arrays.copyOf(page2, 100));
        MagazineContentPageActivity reader = openReader();
        // Child 0 is the page image, 1 the overlay, 2 the download button and 3 the progress bar.
        PageModule page = BigPageCache.getInstance().get(0)[0];
        assertEquals(0xFF9E9E9E, pixel(page));
        assertEquals(0x86222222, ((ColorDrawable) page.getChildAt(1).getBackground()).getColor());
        Button button = (Button) page.getChildAt(2);
        ProgressBar bar = (ProgressBar) page.getChildAt(3);
        assertEquals("开始下载", button.getText().toString());

        // The first answer breaks off: the rest is fetched with a Range request.
        mCut = 50;
        button.performClick();
        assertEquals("下载中..", button.getText().toString());
        // Page 1 unzips from the resumed answer; page 2's Range request then meets a 404, ending
        // the run with one toast.
        pumpUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals(99, bar.getProgress());
        // Once page 1 is unzipped, only the image child is left on its module.
        assertEquals(1, page.getChildCount());
        assertEquals(0xFF1565C0, pixel(page));
        // A restart reads the saved progress: page 1 shows at once, page 2 is fetched on and
        // shows again after a flip away and back.
        mAnswers.put("page2.zip", answers(page2));
        // A new activity reads the progress saved by the first run rather than anything held in
        // memory.
        reader = openReader();
        assertEquals(0xFF1565C0, pixel(BigPageCache.getInstance().get(0)[0]));
        reader.onGotoPage("p2");
        // Page 2's button again asks from byte 100; now the server answers 206 with the rest of
        // the zip.
        BigPageCache.getInstance().get(1)[0].getChildAt(2).performClick();
        // The first progress element counts unzipped pages, so 2 means both pages are done.
        pumpUntil(() -> progress()[0] == 2);
        // page1 is asked once whole and once from 50. page2 is asked twice from 100: the first
        // meets the 404, the second gets the 206.
        assertEquals(Arrays.asList("page1.zip null", "page1.zip bytes=50-", "page2.zip bytes=100-",
                "page2.zip bytes=100-"), mRequests);
        // Flipping away and back rebuilds page 2's module, which then shows the unzipped image.
        reader.onGotoPage("p1");
        reader.onGotoPage("p2");
        assertEquals(0xFF2E7D32, pixel(BigPageCache.getInstance().get(1)[0]));
    }

    @Test
    public void startBookResDownloadFetchesTheBookAndRetriesABadZip() throws Exception {
        // Records the thread each listener call arrives on.
        List<Thread> threads = new Vector<>();
        // The proxy answers every method of DownloadBookListener by recording the calling thread
        // and returning null, which a void method ignores.
        DownloadManager.getInstance().setBookListener((DownloadBookListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {DownloadBookListener.class},
                (proxy, method, args) -> threads.add(Thread.currentThread()) ? null : null));
        // The first page1 body cannot be unzipped; the retry then receives the real zip.
        mAnswers.put("page1.zip", answers("bad".getBytes(), data("page1.zip")));
        mAnswers.put("page2.zip", answers(data("page2.zip")));
        // Before any download, none of the two pages is done.
        assertArrayEquals(new int[] {0, 2}, progress());

        // Starts from the application context, with no reader open.
        DownloadManager.startBookResDownload(RuntimeEnvironment.getApplication(), "PageDown",
                Constant.BASE_PATH, "MixReader", mUrlRoot);
        pumpUntil(() -> progress()[0] == 2);

        // The retry of page1 sends no Range header: it starts the file again from zero.
        assertEquals(Arrays.asList("page1.zip null", "page1.zip null", "page2.zip null"), mRequests);
        // The listeners hear of each unzipped page on the main thread.
        assertEquals(Collections.nCopies(threads.size(), Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void aFailedRequestOrABadZipToastsAndResetsTheButton() throws Exception {
        // No answers are queued, so the first click's request gets a 404.
        openReader();
        Button button = (Button) BigPageCache.getInstance().get(0)[0].getChildAt(2);

        button.performClick();
        pumpUntil(() -> ShadowToast.shownToastCount() == 1);

        assertEquals("下载暂停，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("开始下载", button.getText().toString());
        // Taken again once reset; a zip that never unpacks fails the same way after its retries.
        mAnswers.put("page1.zip", answers("bad".getBytes()));
        button.performClick();
        pumpUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("开始下载", button.getText().toString());
        // One request from the first click plus four for the bad zip gives five.
        assertEquals(5, mRequests.size());
    }

    private MagazineContentPageActivity openReader() {
        // Chapter 0 in portrait at 768 by 1024, for the book the server serves under mUrlRoot.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineContentPageActivity.class)
                .putExtra(Constant.KEY_CURRENT_CHAPTER, 0)
                .putExtra(Constant.KEY_CURRENT_BOOK_ORIENTATION, "portrait")
                .putExtra(Constant.KEY_CURRENT_BOOK_WIDTH, 768)
                .putExtra(Constant.KEY_CURRENT_BOOK_HEIGHT, 1024)
                .putExtra(Constant.KEY_CURRENT_BOOK_ID, "PageDown")
                .putExtra(Constant.KEY_CURRENT_BOOK_NAME, "MixReader/PageDown")
                .putExtra(Constant.KEY_URL_ROOT, mUrlRoot);
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MagazineContentPageActivity.class, intent).setup().get();
    }

    private int[] progress() {
        // Uses the same book id, base path and folder that setUp gave setRootPath.
        return DownloadManager.getBookResInfoProgress("PageDown", Constant.BASE_PATH, "MixReader", mUrlRoot);
    }

    private static int pixel(PageModule page) {
        // Samples the bitmap at (4, 4) of the image child; it expects that child's drawable to be
        // a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap().getPixel(4, 4);
    }

    private static LinkedList<byte[]> answers(byte[]... bodies) {
        return new LinkedList<>(Arrays.asList(bodies));
    }

    private static byte[] data(String name) throws IOException {
        // Reads a bundled test resource under /pagedown/.
        return PageDownloadTest.class.getResourceAsStream("/pagedown/" + name).readAllBytes();
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Idling runs the posted execute calls and
        // callbacks; the sleep gives the pool and server threads time to work.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails with the condition still false once the rounds run out.
        assertTrue(done.getAsBoolean());
    }
}
