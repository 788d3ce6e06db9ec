/*
 * Checks that Util.printExceptionInfo writes exactly one crash-log entry to the reset card: a line
 * with a timestamp and the message, then the exception line and its stack frames.
 */
package com.nordavex.mixobserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordavex.mixobserver.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.http.HttpHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void printExceptionInfoWritesTheCrashLogOnTheCard() throws Exception {
        ReaderTestSupport.resetStorage();
        Mci3MLogUtil.configure();
        Util.printExceptionInfo(new IOException("disk gone"));
        // org.apache logs errors only
        Mci3MLogUtil.getLogger(HttpHost.class).print("quiet", null);

        File log = new File(GlobalSettingParameter.MCI_LOG_DIR, GlobalSettingParameter.MCI_LOG_NAME);
        assertEquals(new File(ReaderTestSupport.SDCARD, "IPSViewer/crashInfo.txt"), log);
        // The pattern must match the whole file, so the "quiet" line logged through the org.apache
        // logger must not appear in it.
        assertTrue(new String(Files.readAllBytes(log.toPath()), "utf-8").matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d disk gone\n"
                + "java.io.IOException: disk gone\n(\tat .*\n)+"));
    }
}
