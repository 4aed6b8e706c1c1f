/*
 * Moves the music stream volume one level at a time and shows the level in a vertical progress bar
 * and a percentage label. The audio manager and the maximum level are static fields shared by
 * every instance, and each constructor sets them again.
 */
package video.player.media.control;

import android.content.Context;
import android.media.AudioManager;
import android.widget.TextView;

import video.player.media.R;
import video.player.media.util.VerticalProgressBar;

public class VolumeController {

    public Context context;
    public static AudioManager audioManager;

    public static int maxVolume;
    public VerticalProgressBar volumeBar;
    public TextView percentageText;

    public VolumeController(Context context, VerticalProgressBar volumeBar, TextView volumeText) {
        this.context = context;
        this.volumeBar = volumeBar;
        this.percentageText = volumeText;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = getCurrentVolume();

        volumeBar.setMax(maxVolume);
        volumeBar.setProgress(volume);
        // The percentage is the level times 100/max, so level 7 of 15 shows as 47.
        volumeText.setText(this.context.getString(R.string.percentage, Math.round(100f / maxVolume * volume)));
    }

    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Moves the music stream one step up or down.
     */
    public void changeVolume(boolean up) {
        int level = getCurrentVolume() + (up ? 1 : -1);
        int maxVolume = VolumeController.maxVolume;
        // A step that would leave 0..max is skipped, but the bar and label are still updated from
        // the real stream level.
        if (level >= 0 && level <= maxVolume) {
            VolumeController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level,
                    AudioManager.FLAG_PLAY_SOUND);
        }
        int current = getCurrentVolume();
        volumeBar.setProgress(current);
        percentageText.setText(context.getString(
                R.string.percentage,
                Math.round(100.0F / VolumeController.maxVolume * current)));
    }

}
