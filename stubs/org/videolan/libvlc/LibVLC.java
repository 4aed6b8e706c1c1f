package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for libVLC's instance: its Android native libraries can't load on this JVM, and it is
 * a renderer. It keeps its options and its released state.
 */
public class LibVLC {

    public final Context context;
    public final List<String> options;
    public boolean released = false;

    public LibVLC(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public void release() {
        released = true;
    }
}
