/*
 * Nothing is played: play, pause, stop and setMedia only flip the opened and playing flags and
 * reset the time, and each change libVLC would report is queued through send, so a listener sees
 * it only once the main looper runs.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;

import vlc.video.output.api.VlcVout;

/**
 * Stand-in for libVLC's media player: nothing is decoded or drawn. It keeps the player's state
 * (media, playing, paused or stopped, time, length, scale, aspect ratio, attached views) and sends
 * the matching events to its listener on the main thread, as libVLC does. The length is 0 unless a
 * test sets it.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 1;
        public static final int Buffering = 2;
        public static final int Playing = 3;
        public static final int Paused = 4;
        public static final int Stopped = 5;
        public static final int EndReached = 6;
        public static final int EncounteredError = 7;
        public static final int PositionChanged = 8;

        public final int type;
        public final float position;

        public Event(int type, float position) {
            this.type = type;
            this.position = position;
        }

        public float getPositionChanged() {
            return position;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public final LibVLC libVlc;
    public final VlcVout vlcVout = new VlcVout();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public EventListener eventListener;
    public Media media;
    public boolean opened = false;
    public boolean playing = false;
    public boolean released = false;
    public long time = 0;
    public long length = 0;
    public float scale = 0;
    public String aspectRatio;
    public Object renderer;

    public MediaPlayer(LibVLC libVlc) {
        this.libVlc = libVlc;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void send(int type, float position) {
        final Event event = new Event(type, position);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onEvent(event);
                }
            }
        });
    }

    public VlcVout getVLCVout() {
        return vlcVout;
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
        playing = false;
        time = 0;
    }

    public boolean hasMedia() {
        return media != null;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (media == null || playing) {
            return;
        }
        if (!opened) {
            opened = true;
            send(Event.Opening, 0);
        }
        playing = true;
        send(Event.Playing, 0);
    }

    public void pause() {
        if (playing) {
            playing = false;
            send(Event.Paused, 0);
        }
    }

    public void stop() {
        if (opened) {
            opened = false;
            playing = false;
            time = 0;
            send(Event.Stopped, 0);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isSeekable() {
        return media != null;
    }

    public long getTime() {
        return time;
    }

    /**
     * Moves to time ms and reports the new position as a fraction of the length.
     */
    public void setTime(long time) {
        // The position event is posted straight from the stored time and length, with 30000 of
        // 120000 ms giving 0.25 and a zero length giving 0, whereas libVLC reports position from
        // the playing media.
        this.time = time;
        send(Event.PositionChanged, length > 0 ? (float) time / length : 0);
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean setRenderer(Object renderer) {
        this.renderer = renderer;
        return true;
    }

    public void detachViews() {
        vlcVout.detachViews();
    }

    public void release() {
        released = true;
        playing = false;
        media = null;
    }
}
