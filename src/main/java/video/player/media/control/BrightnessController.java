package video.player.media.control;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import video.player.media.R;
import video.player.media.util.VerticalProgressBar;

/**
 * Keeps brightness on a 0–255 scale; the bar max and the percentage text below both use that
 * scale.
 */
public class BrightnessController {

    public Context context;
    public Window window;
    public float brightness;
    public VerticalProgressBar brightnessBar;
    public TextView percentageText;

    public BrightnessController(Context context, Window window, VerticalProgressBar brightnessBar, TextView brightnessText) {
        this.context = context;
        this.window = window;
        this.brightnessBar = brightnessBar;
        this.percentageText = brightnessText;

        // The -1 default marks a missing setting; only a value within 0..255 is taken as the
        // current brightness.
        int current = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        if (current >= 0 && current <= 255) {
            brightness = current;
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // screenBrightness is 0..1, so it is scaled to 0..255; a negative value (no override)
            // stays negative after scaling.
            brightness = attrs.screenBrightness * 255;

            if (brightness < 0) {
                // no window override set: switch to full brightness
                attrs.screenBrightness = 1.0f;
                window.setAttributes(attrs);
                brightness = 255;
            }
        }

        brightnessBar.setMax(255);
        brightnessBar.setProgress(Math.round(brightness));
        // 0.39215687 is 100/255, so 255 shows 100 and 128 shows 50.
        brightnessText.setText(context.getString(R.string.percentage, Math.round(brightness * 0.39215687f)));
    }
}
