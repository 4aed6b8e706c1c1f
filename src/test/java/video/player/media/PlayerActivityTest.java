/*
 * Drives PlayerActivity through Robolectric with three videos in bucket 10 and one in bucket 20,
 * opened either with MainActivity's extras or with a content Uri. It covers moving through the
 * folder, play and pause, the seek bar and time labels, hiding and locking the bars, brightness
 * and volume drags, double-tap seeking, pinch zoom, rotation, video layout, the interstitial ad
 * and the player's lifecycle. Gestures are MotionEvents built here and dispatched to touchView;
 * the player, libVlc and VlcVout objects expose fields such as released, windowWidth and
 * layoutListener that show what the activity asked of them.
 */
package video.player.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.player.media.MainActivityTest.idle;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.time.Duration;

import vlc.video.output.api.VlcVout;

/**
 * The player's jobs, from PlayerActivity as MainActivity starts it or with a content Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /**
     * Ids returned by TestVideos.add, set anew before each test.
     */
    public int alpha, bravo, charlie;
    public ActivityController<PlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestVideos.setUp(true);
        // Insertion order is Charlie, Alpha, Bravo, while name order is Alpha, Bravo, Charlie, so
        // the folder's order must come from sorting; Other sits in bucket 20, outside the list
        // prev and next walk.
        charlie = TestVideos.add("Charlie", 10, "Camera", 300, 1700000000);
        alpha = TestVideos.add("Alpha", 10, "Camera", 100, 1700000200);
        bravo = TestVideos.add("Bravo", 10, "Camera", 200, 1700000100);
        TestVideos.add("Other", 20, "Downloads", 400, 1700000300);
    }

    /**
     * Each call replaces controller, so lifecycle steps act on the last activity started.
     */
    public PlayerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * As MainActivity starts it, with the folder sorted by name.
     */
    public PlayerActivity open(int id, String title) {
        // filesSorting 0 is SORT_KEYS[0] = "title", ascending, so the folder runs Alpha, Bravo,
        // Charlie.
        return start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("ID", id).putExtra("title", title).putExtra("bucketID", "10").putExtra("filesSorting", 0));
    }

    /**
     * Only data is set, without the folder extras.
     */
    public PlayerActivity open(Uri uri) {
        return start(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).setData(uri));
    }

    /**
     * What the player's media reads: each test video holds its own title.
     */
    public static String playing(PlayerActivity activity) throws Exception {
        // 64 bytes hold any of the test titles; reading at position 0 through the channel leaves
        // the descriptor's own offset where it was.
        ByteBuffer buffer = ByteBuffer.allocate(64);
        int read = new FileInputStream(activity.mediaPlayer.getMedia().fileDescriptor).getChannel().read(buffer, 0);
        return new String(buffer.array(), 0, read, "UTF-8");
    }

    public static String title(PlayerActivity activity) {
        return activity.toolbar.getTitle().toString();
    }

    public static void touch(PlayerActivity activity, int action, float x, float y, long time) {
        // The down time is 0 for every event; the handlers here are checked on event times and
        // positions.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        activity.touchView.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(PlayerActivity activity) {
        // Times come from the uptime clock so the events line up with the looper's time; 10 ms
        // between down and up keeps it a tap.
        long now = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, 160, 200, now);
        touch(activity, MotionEvent.ACTION_UP, 160, 200, now + 10);
        idle();
    }

    /**
     * A vertical drag at x by the given number of 60 px steps, up when steps is positive.
     */
    public static void drag(PlayerActivity activity, float x, int steps) {
        long now = SystemClock.uptimeMillis();
        // The drag starts at y 500; each move goes 60 px, up when steps is positive because y
        // shrinks. The tests use x 40 for brightness and x 280 for volume.
        float y = 500;
        touch(activity, MotionEvent.ACTION_DOWN, x, y, now);
        for (int i = 0; i < Math.abs(steps); i++) {
            y -= Math.signum(steps) * 60;
            touch(activity, MotionEvent.ACTION_MOVE, x, y, now + i);
        }
        touch(activity, MotionEvent.ACTION_UP, x, y, now + 20);
    }

    /**
     * The idle lets the player's posted updates reach the seek bar and time labels.
     */
    public static void position(PlayerActivity activity, long length, long time) {
        activity.mediaPlayer.setLength(length);
        activity.mediaPlayer.setTime(time);
        idle();
    }

    @Test
    public void opensTheVideoOfItsIdAmongItsFolder() throws Exception {
        PlayerActivity activity = open(bravo, "Bravo");
        assertEquals("Bravo", title(activity));
        assertEquals("Bravo", playing(activity));
        assertTrue(activity.mediaPlayer.isPlaying());
        // Bravo sits between Alpha and Charlie, so both buttons are enabled.
        assertTrue(activity.prevButton.isEnabled());
        assertTrue(activity.nextButton.isEnabled());

        PlayerActivity first = open(alpha, "Alpha");
        // The first video has no previous one, and the last no next one.
        assertFalse(first.prevButton.isEnabled());
        assertTrue(first.nextButton.isEnabled());
        PlayerActivity last = open(charlie, "Charlie");
        assertTrue(last.prevButton.isEnabled());
        assertFalse(last.nextButton.isEnabled());
    }

    @Test
    public void opensAUriWithTheProvidersName() throws Exception {
        PlayerActivity activity = open(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + bravo));
        // The title is the provider's display name; a Uri has no folder, so both buttons are
        // disabled.
        assertEquals("Bravo.mp4", title(activity));
        assertEquals("Bravo", playing(activity));
        assertFalse(activity.prevButton.isEnabled());
        assertFalse(activity.nextButton.isEnabled());

        // A row with only a path: the title falls back to that path and a toast is shown.
        ContentValues values = new ContentValues();
        values.put("_data", "/videos/unnamed.mp4");
        Uri unnamed = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        assertEquals("/videos/unnamed.mp4", title(open(unnamed)));
        assertNotNull(ShadowToast.getTextOfLatestToast());

        // No provider serves this Uri, so the title is its last path segment and no media is set.
        PlayerActivity missing = open(Uri.parse("content://elsewhere/clips/42"));
        assertEquals("42", title(missing));
        assertFalse(missing.mediaPlayer.hasMedia());
    }

    @Test
    public void prevAndNextMoveThroughTheFolder() throws Exception {
        PlayerActivity activity = open(bravo, "Bravo");

        // From Bravo, next reaches Charlie, the last video, which disables next.
        activity.nextButton.performClick();
        idle();
        assertEquals("Charlie", title(activity));
        assertEquals("Charlie", playing(activity));
        assertFalse(activity.nextButton.isEnabled());

        // Both clicks count before the idle: Charlie, Bravo, then Alpha.
        activity.prevButton.performClick();
        activity.prevButton.performClick();
        idle();
        assertEquals("Alpha", title(activity));
        assertEquals("Alpha", playing(activity));
        assertFalse(activity.prevButton.isEnabled());
        assertTrue(activity.nextButton.isEnabled());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void playPauseTogglesAndTheIconFollows() {
        PlayerActivity activity = open(bravo, "Bravo");
        // While playing, the button shows the pause icon; paused, the play icon.
        assertSame(activity.pauseDrawable, activity.playPauseButton.getDrawable());

        activity.playPauseButton.performClick();
        idle();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertSame(activity.playDrawable, activity.playPauseButton.getDrawable());

        activity.playPauseButton.performClick();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertSame(activity.pauseDrawable, activity.playPauseButton.getDrawable());
    }

    @Test
    public void positionSetsTheBarAndReleasingItSeeks() {
        PlayerActivity activity = open(bravo, "Bravo");
        // 150000 ms is 150 s: 0 hours, 2 minutes, 30 seconds gives "2:30"; 600000 ms gives
        // "10:00".
        position(activity, 600000, 150000);
        assertEquals(600000, activity.seekBar.getMax());
        assertEquals(150000, activity.seekBar.getProgress());
        assertEquals("2:30", activity.currentTimeText.getText().toString());
        assertEquals("10:00", activity.totalTimeText.getText().toString());
        // 3661 s is 1 hour, 1 minute, 1 second, so the hours form "1:01:01" applies.
        position(activity, 3661000, 0);
        assertEquals("1:01:01", activity.totalTimeText.getText().toString());

        // Releasing the bar seeks to its progress and resumes, even from pause.
        activity.mediaPlayer.pause();
        activity.seekBar.setProgress(300000);
        shadowOf(activity.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.seekBar);
        assertEquals(300000, activity.mediaPlayer.getTime());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void tapTogglesTheBarsWhichHideWhilePlaying() {
        PlayerActivity activity = open(bravo, "Bravo");
        // The first tap hides both bars and the next one shows them.
        tap(activity);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        tap(activity);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());

        // After 2.5 s they are still shown; by 7.5 s they have hidden again while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void lockHidesTheBarsUntilUnlocked() {
        PlayerActivity activity = open(bravo, "Bravo");
        // Lock hides both bars and shows only the unlock button's container.
        activity.findViewById(R.id.btn_lock).performClick();
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, activity.unlockContainer.getVisibility());

        // Taps while locked toggle only the unlock container; the bars stay hidden.
        tap(activity);
        assertEquals(View.GONE, activity.unlockContainer.getVisibility());
        tap(activity);
        assertEquals(View.VISIBLE, activity.unlockContainer.getVisibility());
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        position(activity, 600000, 150000);
        // While locked, position updates leave the seek bar where it was.
        assertEquals(0, activity.seekBar.getProgress());

        // Unlocking brings both bars back.
        activity.findViewById(R.id.btn_unlock).performClick();
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        assertEquals(View.GONE, activity.unlockContainer.getVisibility());
    }

    public static String percentage(View container) {
        // Child 1 of the container is expected to be the percentage label.
        return ((android.widget.TextView) ((ViewGroup) container).getChildAt(1)).getText().toString();
    }

    @Test
    public void verticalDragsStepBrightnessAndVolume() {
        PlayerActivity activity = open(bravo, "Bravo");
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Each 60 px step moves brightness by 30 of 255, starting at 255 here: two steps down give
        // 195, and 195 / 255 is 76.5%, shown as 76%.
        drag(activity, 40, -2);
        assertEquals(195 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(195, activity.brightnessController.brightnessBar.getProgress());
        assertEquals("76%", percentage(activity.brightnessContainer));
        assertEquals(View.VISIBLE, activity.brightnessContainer.getVisibility());
        // 195 minus 240 stops at 0, and 0 plus 270 stops at 255, so brightness stays within 0 to
        // 1.
        drag(activity, 40, -8);
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        drag(activity, 40, 9);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("100%", percentage(activity.brightnessContainer));

        // With the system setting, the steps start from it.
        android.provider.Settings.System.putInt(activity.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
        // With the setting at 128 the label starts at 50%; one step up gives 158 (62%), two down
        // 98 (38%), so the label rounds to the nearest percent.
        PlayerActivity set = open(bravo, "Bravo");
        assertEquals("50%", percentage(set.brightnessContainer));
        drag(set, 40, 1);
        assertEquals(158 / 255f, set.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("62%", percentage(set.brightnessContainer));
        drag(set, 40, -2);
        assertEquals(98 / 255f, set.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals("38%", percentage(set.brightnessContainer));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // One 60 px step changes the music volume by one unit, 1 to 2, and showing the volume
        // container hides the brightness one.
        drag(activity, 280, 1);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(2, activity.volumeController.volumeBar.getProgress());
        assertEquals(View.VISIBLE, activity.volumeContainer.getVisibility());
        assertEquals(View.GONE, activity.brightnessContainer.getVisibility());
        // Three steps down from 2 stop at 0, and max + 1 steps up stop at the maximum.
        drag(activity, 280, -3);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("0%", percentage(activity.volumeContainer));
        drag(activity, 280, max + 1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("100%", percentage(activity.volumeContainer));

        // The volume container hides within a second after the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.volumeContainer.getVisibility());
    }

    public static void doubleTap(PlayerActivity activity, float x) {
        long now = SystemClock.uptimeMillis();
        touch(activity, MotionEvent.ACTION_DOWN, x, 200, now);
        touch(activity, MotionEvent.ACTION_UP, x, 200, now + 50);
        // Two taps 150 ms apart fall inside the double-tap timeout.
        touch(activity, MotionEvent.ACTION_DOWN, x, 200, now + 150);
        touch(activity, MotionEvent.ACTION_UP, x, 200, now + 200);
        idle();
    }

    public static void pinch(PlayerActivity activity, int... spans) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].y = 200;
        }
        // Pointer 0 goes down alone at the left end of the first span.
        touch(activity, MotionEvent.ACTION_DOWN, 160 - spans[0] / 2f, 200, now);
        for (int i = 0; i < spans.length; i++) {
            coords[0].x = 160 - spans[i] / 2f;
            coords[1].x = 160 + spans[i] / 2f;
            // The first two-pointer event is pointer 1 going down, with its index shifted into the
            // action bits; the rest are moves with both fingers spans[i] apart around x 160.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Arguments after coords: meta state 0, button state 0, x and y precision 1, device,
            // edge flags, source and flags 0.
            MotionEvent event = MotionEvent.obtain(now, now + 10 * (i + 1), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            activity.touchView.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void doubleTapSeeksAndPinchZooms() {
        PlayerActivity activity = open(bravo, "Bravo");
        position(activity, 600000, 100000);
        // A double tap on the right (x 280) adds 12 s, 100000 to 112000, and one on the left takes
        // 12 s off.
        doubleTap(activity, 280);
        assertEquals(112000, activity.mediaPlayer.getTime());
        doubleTap(activity, 40);
        assertEquals(100000, activity.mediaPlayer.getTime());
        position(activity, 600000, 5000);
        doubleTap(activity, 40);
        // From 5000 ms the backward seek stops at 0.
        assertEquals(0, activity.mediaPlayer.getTime());

        // libVLC's scale is 0 (fit) until set: the first pinch starts from 1.
        pinch(activity, 200, 240, 300);
        // Starting from 1, the pinch from 200 to 300 px gives 1.25.
        assertEquals(1.25f, activity.mediaPlayer.getScale(), 0.001f);
        activity.mediaPlayer.setScale(2.4f);
        pinch(activity, 200, 240, 300);
        // 2.4 times the same step would pass 2.5, so the scale stops at 2.5.
        assertEquals(2.5f, activity.mediaPlayer.getScale(), 0f);
        activity.mediaPlayer.setScale(1.2f);
        pinch(activity, 300, 250, 200);
        // Pinching in from 1.2 stops at exactly 1, the lower bound of the zoom.
        assertEquals(1f, activity.mediaPlayer.getScale(), 0f);
        assertEquals("", activity.mediaPlayer.aspectRatio);
    }

    public static VlcVout.OnNewVideoLayoutListener layoutListener(PlayerActivity activity) {
        // The listener PlayerActivity registered, so tests can report a new video layout directly.
        return activity.mediaPlayer.getVLCVout().layoutListener;
    }

    @Test
    public void rotationFollowsTheButtonAndTheVideo() {
        PlayerActivity activity = open(bravo, "Bravo");
        View rotate = activity.findViewById(R.id.btn_rotate_screen);
        int[] at = new int[2];
        rotate.getLocationInWindow(at);
        // The rotate button must lie wholly inside the window's width.
        assertTrue(rotate.getWidth() > 0 && at[0] + rotate.getWidth() <= activity.getWindow().getDecorView().getWidth());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // The video is reported taller than wide, 720 by 1280; after the next video starts the
        // activity requests portrait, replacing the button's landscape.
        layoutListener(activity).onNewVideoLayout(activity.mediaPlayer.getVLCVout(), 720, 1280, 720, 1280, 1, 1);
        activity.nextButton.performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void newVideoLayoutFitsTheWindow() {
        PlayerActivity activity = open(bravo, "Bravo");
        VlcVout vout = activity.mediaPlayer.getVLCVout();
        int width = activity.getWindow().getDecorView().getWidth();
        int height = activity.getWindow().getDecorView().getHeight();

        layoutListener(activity).onNewVideoLayout(vout, 1920, 1080, 1920, 1080, 1, 1);
        // The vout is given the whole window size.
        assertEquals(width, vout.windowWidth);
        assertEquals(height, vout.windowHeight);
        assertEquals(width, activity.frameLayout.getLayoutParams().width);
        // A 1920 by 1080 video scales to the window width: with a width of 1000, 1000 * 1080 /
        // 1920 = 562.5 gives a frame height of 562 and a video view height of 563.
        assertEquals((int) Math.floor(width * 1080 / 1920.0), activity.frameLayout.getLayoutParams().height);
        assertEquals((int) Math.ceil(width * 1080 / 1920.0), activity.videoView.getLayoutParams().height);
        // The subtitles are sized like the video view.
        assertEquals(activity.videoView.getLayoutParams().height, activity.subtitleView.getLayoutParams().height);

        // All zero sizes reset both views to MATCH_PARENT.
        layoutListener(activity).onNewVideoLayout(vout, 0, 0, 0, 0, 0, 0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.frameLayout.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.videoView.getLayoutParams().height);
    }

    @Test
    public void interstitialAdIsRequestedOnceThenPlaybackGoesOn() {
        PlayerActivity activity = open(bravo, "Bravo");
        // Opening the player records that an ad was requested and when.
        assertTrue(activity.adShown);
        assertTrue(activity.adRequestTime > 0);
        assertSame(activity.loadingDialog, ShadowDialog.getLatestDialog());
        // The loading dialog has been created and dismissed again, and playback continues.
        assertFalse(activity.loadingDialog.isShowing());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void leavingPausesReturningPlaysAndDestroyingReleases() {
        PlayerActivity activity = open(bravo, "Bravo");
        Object media = activity.mediaPlayer.getMedia();

        // Pausing and stopping the activity pauses playback.
        controller.pause().stop();
        idle();
        assertFalse(activity.mediaPlayer.isPlaying());
        controller.restart().start().resume();
        idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        // Coming back resumes the same media object rather than reopening it.
        assertSame(media, activity.mediaPlayer.getMedia());

        controller.pause().stop().destroy();
        // Destroying the activity releases both the player and the libVlc instance.
        assertTrue(activity.mediaPlayer.released);
        assertTrue(activity.libVlc.released);
    }
}
