/*
 * Sizes the libVLC video surface, the optional subtitle surface and their frame so the video fits
 * the window without changing its aspect ratio. It reads the decor view size and passes it to the
 * player as the window size. When the video size is unknown the surfaces fill the parent;
 * otherwise it fits a box to the visible area and sample aspect ratio. The surfaces get the full
 * video size scaled to that box, and the frame is cut to the visible part.
 */
package video.player.media.control;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.videolan.libvlc.MediaPlayer;

public class VideoLayout {

    public static void fitVideo(Activity activity, MediaPlayer mediaPlayer, FrameLayout surfaceFrame, SurfaceView surfaceView, SurfaceView subtitlesSurfaceView, int videoWidth, int videoHeight, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        int screenHeight = activity.getWindow().getDecorView().getHeight();

        // A product of zero means the decor view has not been laid out yet, so nothing changes.
        if (screenWidth * screenHeight == 0) {
            return;
        }

        mediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);

        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        if (videoWidth * videoHeight == 0) {
            // video size unknown: fill the parent
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            surfaceView.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams1 = surfaceFrame.getLayoutParams();
            layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;

            surfaceFrame.setLayoutParams(layoutParams1);

            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
            return;
        }

        // Both sides at -1 (MATCH_PARENT) mean the surface was still filling the parent, so the
        // player's aspect ratio and scale are reset before fitting.
        if (layoutParams.width == layoutParams.height && layoutParams.width == -1) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }

        Double displayWidth = (double) screenWidth;
        Double displayHeight = (double) screenHeight;

        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // If the measured size does not match the current orientation, width and height are
        // swapped so the box follows the orientation.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            displayWidth = (double) screenHeight;
            displayHeight = (double) screenWidth;
        }

        double dw = displayWidth, dh = displayHeight;
        double ar;

        // compute the aspect ratio
        if (sarNum == sarDen) {
            /* No indication about the density, assuming 1:1 */
            ar = (double) visibleWidth / (double) visibleHeight;
        } else {
            /* Use the specified aspect ratio */
            double vw = visibleWidth * (double) sarNum / sarDen;
            ar = vw / visibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // On a 1920x1080 window, dar is 1.778; a 1440x1080 visible area has ar 1.333, which is
        // smaller, so the width shrinks to 1080 × 1.333 = 1440 and the video has bars on both
        // sides.
        if (dar < ar) {
            dh = dw / ar;
        } else {
            dw = dh * ar;
        }

        // The full decoded size is scaled by the same factor: a 1920x1088 video with 1920x1080
        // visible in a 1080-high box gets height ceil(1080 × 1088 / 1080) = 1088.
        layoutParams.width = (int) Math.ceil(dw * videoWidth / visibleWidth);
        layoutParams.height = (int) Math.ceil(dh * videoHeight / visibleHeight);

        surfaceView.setLayoutParams(layoutParams);
        if (subtitlesSurfaceView != null) {
            subtitlesSurfaceView.setLayoutParams(layoutParams);
        }

        ViewGroup.LayoutParams layoutParams1 = surfaceFrame.getLayoutParams();
        // The frame is floored to the fitted box, so in the example above it is 1080 high and
        // hides the 8 extra decoded rows.
        layoutParams1.width = (int) Math.floor(dw);
        layoutParams1.height = (int) Math.floor(dh);

        surfaceFrame.setLayoutParams(layoutParams1);

        surfaceView.invalidate();
        if (subtitlesSurfaceView != null) {
            subtitlesSurfaceView.invalidate();
        }
    }

}
