package video.player.media;

/**
 * The player's settings. The app has no settings screen: the player follows the video's
 * orientation.
 */
public class Settings {

    public static boolean isVideoAutoRotationEnabled() {
        return true;
    }
}
