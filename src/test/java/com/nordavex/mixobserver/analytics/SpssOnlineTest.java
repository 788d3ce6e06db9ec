/*
 * Checks the statistics the reader sends to a local HTTP server on port 80. The first reader
 * opening sends a login record, with the device type and a program id. The second opening sends a
 * batch of view records, ending with a MagazineView of the opened book.
 */
package com.nordavex.mixobserver.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.nordavex.mixobserver.MixPlayerApplication;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpssOnlineTest {

    /** The statistics host (stats.example, 127.0.0.1 in the tests' hosts file). */
    private HttpServer mServer;
    private final BlockingQueue<String> mReceived = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        // The server must be running before the reader opens, because the records are sent during
        // opening.
        mServer = ReaderTestSupport.serveStatistics(mReceived);
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 80 for the next test's server.
        mServer.stop(0);
    }

    private JSONArray nextRecords() throws Exception {
        // Waits up to 10 s for the next request and parses its decoded data as a JSON array.
        return new JSONArray(mReceived.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void openingABookSendsTheFirstLoginThenTheViews() throws Exception {
        ReaderTestSupport.openReader();
        JSONObject login = nextRecords().getJSONObject(0);
        assertEquals("Android", login.getString("equipmentType"));
        assertEquals("6003", login.getString("programId"));

        ReaderTestSupport.openReader();
        JSONArray views = nextRecords();
        // The first opening clears bFirstLogin, so the second sends view records and no login.
        assertFalse(MixPlayerApplication.getInstance().bFirstLogin);
        assertEquals(5, views.length());
        assertEquals("MagazineView", views.getJSONObject(4).getString("type"));
        assertEquals("Book1", views.getJSONObject(4).getString("magazineId"));
    }
}
