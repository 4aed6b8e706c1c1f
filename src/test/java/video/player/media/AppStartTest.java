/*
 * Starts the app the way a user reaches the player: MainActivity lists the buckets of the videos
 * registered through TestVideos, a first tap opens a bucket, and a second tap on a video yields
 * the intent that PlayerActivity is built from. The main looper is idled after each step so posted
 * loading and click work has run before rows are read.
 */
package video.player.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: MainActivity from the manifest lists the buckets of the videos put
 * into the MediaStore stand-in, and a tap on one of them opens PlayerActivity with its title.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestVideos.setUp(true);
        // Two videos in bucket 10 make Camera a single row reading "2 item"; the last two
        // arguments are the size in bytes and the modification time in seconds.
        TestVideos.add("Holiday", 10, "Camera", 3000, 1700000000);
        TestVideos.add("Birthday", 10, "Camera", 2000, 1700000100);
        TestVideos.add("Trailer", 20, "Downloads", 1000, 1600000000);
    }

    /**
     * The row must already be laid out, otherwise findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    public static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void mainActivityListsTheVideoBuckets() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(2, activity.recyclerView.getAdapter().getItemCount());
        assertEquals("Camera", rowText(activity.recyclerView, 0, R.id.file_name));
        assertEquals("2 item", rowText(activity.recyclerView, 0, R.id.file_size));
        assertEquals("Downloads", rowText(activity.recyclerView, 1, R.id.file_name));
        assertEquals("1 item", rowText(activity.recyclerView, 1, R.id.file_size));
    }

    @Test
    public void playerOpensOnAVideoOfABucket() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main.getMainLooper()).idle();
        main.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(main.getMainLooper()).idle();
        // Row 0 of the Camera folder is Birthday: the default file order is newest first, and
        // 1700000100 is later than Holiday's 1700000000.
        main.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();

        // The started activity is only recorded, so PlayerActivity is built here from the captured
        // intent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        assertEquals("Birthday", player.toolbar.getTitle().toString());
        assertTrue(player.mediaPlayer.isPlaying());
    }
}
