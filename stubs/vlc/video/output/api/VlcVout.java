/*
 * Attaching only stores the layout listener and never calls it, so no new video layout arrives as
 * it would from libVLC.
 */
package vlc.video.output.api;

import android.view.SurfaceView;

/**
 * Stand-in for libVLC's video output: it keeps the views it draws on, their listener and the
 * window size. Nothing is drawn.
 */
public class VlcVout {

    public interface OnNewVideoLayoutListener {
        void onNewVideoLayout(VlcVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    public SurfaceView videoView;
    public SurfaceView subtitlesView;
    public OnNewVideoLayoutListener layoutListener;
    public int windowWidth;
    public int windowHeight;

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public void setSubtitlesView(SurfaceView subtitlesView) {
        this.subtitlesView = subtitlesView;
    }

    public void attachViews(OnNewVideoLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    public boolean areViewsAttached() {
        return layoutListener != null;
    }

    public void detachViews() {
        layoutListener = null;
    }

    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }
}
