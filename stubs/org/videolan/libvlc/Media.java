package org.videolan.libvlc;

import java.io.FileDescriptor;

/**
 * Stand-in for a libVLC media: the open file it plays from. Nothing is decoded.
 */
public class Media {

    public final LibVLC libVlc;
    public final FileDescriptor fileDescriptor;

    public Media(LibVLC libVlc, FileDescriptor fileDescriptor) {
        this.libVlc = libVlc;
        this.fileDescriptor = fileDescriptor;
    }

    public void release() {
    }
}
