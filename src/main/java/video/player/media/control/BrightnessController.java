/*
 * Keeps the window brightness on a 0–255 scale and shows it in a vertical progress bar and a
 * percentage label. The constructor takes the starting value from the system setting or from the
 * window's own override, and changeBrightness moves it by 30 and writes it back to the window.
 */
package video.player.media.control;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import video.player.media.R;
import video.player.media.util.VerticalProgressBar;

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

        // -1 is returned when the setting cannot be read; a value in 0..255 is copied into the
        // window, so 128 gives screenBrightness 0.502.
        int current = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        if (current >= 0 && current <= 255) {
            brightness = current;
            // The swipes step from the window's value, so it starts at the setting.
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.screenBrightness = current / 255f;
            window.setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            // A negative window value means no override is set; that case becomes full brightness.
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
        // The percentage is brightness times 100/255, so 128 shows as 50.
        brightnessText.setText(context.getString(R.string.percentage, Math.round(brightness * 0.39215687f)));
    }

    /**
     * Steps the window brightness by 30 on the 0..255 scale, up or down, clamped at its ends.
     */
    public void changeBrightness(boolean up) {
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Stays 0 when lowering would drop below zero, so 20 minus 30 gives 0; raising 240 gives
        // 270, which is capped at 255.
        float brightness = 0.0F;
        if (up) {
            brightness = attributes.screenBrightness * 255.0F + 30.0F;
            if (!(brightness <= 255.0F)) {
                brightness = 255.0F;
            }
        } else {
            float lowered = attributes.screenBrightness * 255.0F - 30.0F;
            if (lowered >= 0.0F) {
                brightness = lowered;
            }
        }
        attributes.screenBrightness = brightness / 255.0F;
        window.setAttributes(attributes);
        // Keeps the field in step with the window so the bar and label below show the new value.
        this.brightness = brightness;
        brightnessBar.setProgress(Math.round(brightness));
        // 0.39215687 = 100 / 255
        percentageText.setText(context.getString(
                R.string.percentage,
                Math.round(this.brightness * 0.39215687F)));
    }
}
