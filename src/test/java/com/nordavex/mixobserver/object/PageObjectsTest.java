/*
 * Covers the media, web, link and image objects on the bundled book's third content. Its page
 * modules sit in BigPageCache at index 2: slot 0 is the layout and slot 1 the overlay, per the
 * tests' own comment. setUp registers 60-second media info for both mp3 files so ShadowMediaPlayer
 * can prepare them, and records every player created in creation order so tests pick them by
 * index. The helpers find objects by entity id, press them with a down and an up plus idle time,
 * and drag across them through the decor view. They also read the view intent a link button
 * starts.
 */
package com.nordavex.mixobserver.object;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.ReaderTestSupport;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.ui.AppWebViewActivity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageObjectsTest {

    private MagazineContentPageActivity reader;
    /**
     * Players in creation order; an index picks the nth one created since setUp.
     */
    private final ArrayList<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ReaderTestSupport.resetStorage();
        reader = ReaderTestSupport.openReader();
        for (String file : new String[] {"media_sound.mp3", "media_music.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.ROOT_PATH + file),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private PageModule show(String layoutId) {
        reader.onGotoPage(layoutId);
        // Runs the page build and any posted work before the module is read.
        ShadowLooper.idleMainLooper();
        return page(0);
    }

    private static PageModule page(int i) {
        return BigPageCache.getInstance().get(2)[i];
    }

    private static <T extends View> T find(PageModule page, String id) {
        // Has no bound: it expects the id to be present among the module's children.
        for (int i = 0; ; i++) {
            View v = page.getChildAt(i);
            if (v instanceof MixObject && ((MixObject) v).getObjectEntity().id.equals(id)) {
                return (T) v;
            }
        }
    }

    private static <T extends View> T child(PageModule page, String id) {
        // The first child of the object's group, such as its VideoView or WebView.
        return (T) ((ViewGroup) find(page, id)).getChildAt(0);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now; 10 ms of looper time then follows each event.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    private static void press(PageModule page, String id) {
        touch(find(page, id), ACTION_DOWN, 5, 5);
        touch(find(page, id), ACTION_UP, 5, 5);
        // The extra 150 ms lets click handling that runs after the release finish.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    /** A quick drag through the reader across v. */
    private int drag(View v, int sign) {
        View screen = reader.getWindow().getDecorView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Integer division makes the distance even, so dx / 2 is exact. For a 200-pixel view, dx
        // is 190 times the sign.
        int dx = (v.getWidth() - 10) / 2 * 2 * sign;
        // A leftward drag starts |dx| to the right and ends 5 pixels inside the left edge. Either
        // way it stays within the view.
        float x = at[0] + 5 + (sign < 0 ? -dx : 0);
        // Sent to the decor view so the reader's own gesture handling sees the drag, as it would a
        // page flip.
        touch(screen, ACTION_DOWN, x, at[1] + 5);
        touch(screen, ACTION_MOVE, x + dx / 2, at[1] + 5);
        touch(screen, ACTION_MOVE, x + dx, at[1] + 5);
        touch(screen, ACTION_UP, x + dx, at[1] + 5);
        return dx;
    }

    private String viewed(PageModule page, String button) {
        press(page, button);
        // Takes the activity the press started and checks it is a view intent.
        Intent intent = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void playStopAndHideButtons() {
        PageModule page = show("media");
        VideoView video = child(page, "video");

        press(page, "playVideo");
        assertEquals(Constant.ROOT_PATH + "media_video.mp4", shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Reflection reads the controller the VideoView holds. show(0) keeps it showing until
        // hideCustomMediaController hides it.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        controller.setMediaPlayer(video);
        controller.setAnchorView(video);
        controller.show(0);
        page.hideCustomMediaController();
        assertFalse(controller.isShowing());
        press(page, "stopVideo");
        assertFalse(video.isPlaying());

        press(page, "playAudio");
        MediaPlayer audio = players.get(0);
        // Pausing and resuming the page pass through to the playing audio.
        page.pause();
        assertFalse(audio.isPlaying());
        page.resume();
        assertTrue(audio.isPlaying());
        press(page, "stopAudio");
        // Stopping releases the player, leaving it in END.
        assertEquals(END, shadowOf(audio).getState());

        press(page, "hideAudio");
        press(page, "hideVideo");
        assertEquals(View.GONE, find(page, "audio").getVisibility());
        assertEquals(View.GONE, find(page, "video").getVisibility());
    }

    @Test
    public void startingOneStopsTheOthersOnItsChannel() {
        PageModule page = show("media");
        press(page, "playAudio");
        press(page, "playVideo");
        // Starting the video ends the audio on the same channel.
        assertEquals(END, shadowOf(players.get(0)).getState());

        // On the overlay, another page.
        press(page(1), "playMusic");
        // Music on the overlay stops the layout's video.
        assertFalse(((VideoView) child(page, "video")).isPlaying());
        MediaPlayer music = players.get(1);
        assertTrue(music.isPlaying());

        // With the video moved to channel 2, the music keeps playing.
        page.onChannelChanged(page, find(page, "video"), 2);
        assertTrue(music.isPlaying());
        reader.onGotoPage("page3");
        assertEquals(END, shadowOf(music).getState());

        // Music on channel 2: it and the audio of the layout left behind play on across a
        // vertical flip, and stop with a horizontal one.
        Util.getCurrentBook().contents.get(2).overlays.get(0).objects.get(0).params.put("channel", "2");
        page = show("media");
        press(page, "playAudio");
        press(page(1), "playMusic");
        ReaderTestSupport.fling(reader, 0.04f, 0.9f, 0.04f, 0.2f);
        assertEquals("web", page(0).getLayout().id);
        // Players 2 and 3 are the audio and music created in this round.
        for (MediaPlayer player : players.subList(2, 4)) {
            assertTrue(player.isPlaying());
        }
        // After the vertical flip, the layout left behind sits at slot 2.
        assertSame(page, page(2));
        ReaderTestSupport.fling(reader, 0.9f, 0.99f, 0.1f, 0.99f);
        for (MediaPlayer player : players.subList(2, 4)) {
            assertEquals(END, shadowOf(player).getState());
        }
    }

    @Test
    public void gotoWebOpensEachKindOfTarget() {
        PageModule page = show("web");
        String web = "http://127.0.0.1/mix/";
        WebView view = child(page, "webFrame");
        assertEquals(web + "start.html", shadowOf(view).getLastLoadedUrl());

        press(page, "gotoWindow");
        assertEquals(web + "browser.html", viewed(page, "gotoBrowser"));
        assertEquals("mailto:reader@127.0.0.1", viewed(page, "gotoMail"));
        press(page, "gotoApp");
        Intent app = shadowOf(reader).getNextStartedActivity();
        assertEquals(AppWebViewActivity.class.getName(), app.getComponent().getClassName());
        assertEquals(web + "app.html", app.getStringExtra("url"));

        // Negative first: the web frame keeps window.html. Positive next: it loads confirm.html.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // The earlier gotoWindow press loaded window.html into the web frame.
            assertEquals(web + "window.html", shadowOf(view).getLastLoadedUrl());
            press(page, "gotoConfirm");
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(web + "confirm.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void imagesShowAndPanWithoutFlipping() {
        PageModule page = show("web");
        // A positive intrinsic width shows the picture's image was decoded.
        assertTrue(((ImageView) child(page, "picture")).getDrawable().getIntrinsicWidth() > 0);

        View pan = find(page, "pan");
        drag(pan, -1);
        drag(pan, -1);
        // Two leftward drags scroll pan to its end, the image child's width minus the view's
        // width; two rightward drags bring it back to 0.
        assertEquals(((ViewGroup) pan).getChildAt(0).getWidth() - pan.getWidth(), pan.getScrollX());
        drag(pan, 1);
        drag(pan, 1);
        assertEquals(0, pan.getScrollX());

        // The panorama wraps round; a quick drag to the right would flip to location 1.
        View panorama = find(page, "panorama");
        int dx = drag(panorama, 1);
        // Starting from 0, a rightward drag of dx wraps round to the far end less dx.
        assertEquals(1280 * panorama.getHeight() / 200 - dx, panorama.getScrollX());
        // Still on the web layout: the drag did not flip the page.
        assertEquals("web", page(0).getLayout().id);
    }
}
