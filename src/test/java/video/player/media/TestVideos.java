package video.player.media;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import media.store.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The MediaStore stand-in with a test's own videos: each file holds its own title.
 */
public class TestVideos {

    /**
     * Registers the MediaStore stand-in, runs background loads inline and, if asked, grants
     * storage access.
     */
    public static void setUp(boolean grantStorage) {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (grantStorage) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Writes a video file and puts it into the MediaStore; returns its id.
     */
    public static int add(String title, int bucketId, String bucketName, long size, long modifiedSeconds) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getCacheDir(), title + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(title.getBytes(StandardCharsets.UTF_8));
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", title + ".mp4");
        values.put("title", title);
        values.put("_size", size);
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucketName);
        values.put("date_modified", modifiedSeconds);
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return Integer.parseInt(uri.getLastPathSegment());
    }
}
