package video.player.media;

import android.os.Process;

/**
 * Ends the app's process.
 */
public class AppExit {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
