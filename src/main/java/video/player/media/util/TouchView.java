package video.player.media.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import video.player.media.control.BrightnessController;
import video.player.media.control.VolumeController;

import video.player.media.PlayerActivity;
import video.player.media.R;

/**
 * Full-screen touch layer for the player. A tap toggles the overlays, or only the unlock control
 * while locked. A vertical drag of over 50 px changes brightness on the left half or volume on the
 * right half. Every touch updates lastTouchTime.
 */
public class TouchView extends RelativeLayout implements View.OnTouchListener {
    public long lastTouchTime = 0;
    public TouchCallback touchListener;
    // Point on previous touch Event for swipe gestures
    public float lastX, lastY;

    // True when the gesture started on the left half of the view
    public boolean touchOnLeft = true;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stamping here as well as in onTouch means touches that go on to child views also count
        // as recent activity.
        lastTouchTime = System.currentTimeMillis();
        return super.onInterceptTouchEvent(ev);
    }

    public void setTouchListener(TouchCallback touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        lastTouchTime = System.currentTimeMillis();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Remember inital point for swipe gestures
                lastX = event.getX();
                lastY = event.getY();
                // Decided once per gesture on DOWN, so a drag that crosses the middle keeps acting
                // on the side where it began. Width / 2 is integer division: on a 1081 px view, x
                // = 540 counts as left.
                touchOnLeft = event.getX() <= (v.getWidth() / 2) ? true : false;
                // Returning true on DOWN is what lets this view receive the MOVE and UP events of
                // the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // touchListener must be a PlayerActivity.TouchHandler by the first UP, or this
                // cast throws.
                PlayerActivity player = ((PlayerActivity.TouchHandler) touchListener).this$0;
                if (player.locked) {
                    // Toggle the unlock control and hide it again after a while
                    if (player.unlockLayout.getVisibility() == View.VISIBLE) {
                        player.unlockLayout.setVisibility(View.GONE);
                    } else {
                        player.unlockLayout.setVisibility(View.VISIBLE);
                        player.unlockHandler.removeCallbacks(player.hideUnlockRunnable);
                        // Cancel-then-post restarts the 3 s timer instead of queuing a second run.
                        player.unlockHandler.postDelayed(player.hideUnlockRunnable, 3000L);
                    }
                } else {
                    // An UP that ends a brightness or volume drag leaves the header and controls
                    // as they are.
                    if (player.volumeLayout.getVisibility() == View.GONE
                            && player.brightnessLayout.getVisibility() == View.GONE) {
                        if (player.headerLayout.getVisibility() == View.GONE
                                || player.controlsLayout.getVisibility() == View.GONE) {
                            // The hide timer restarts only when at least one of the two bars is
                            // hidden at the time of the tap.
                            player.controlsHandler.removeCallbacks(player.hideControlsRunnable);
                            player.controlsHandler.postDelayed(player.hideControlsRunnable, 3000L);
                        }
                        if (player.headerLayout.getVisibility() == View.VISIBLE) {
                            player.headerLayout.setVisibility(View.GONE);
                        } else {
                            player.headerLayout.setVisibility(View.VISIBLE);
                        }
                        if (player.controlsLayout.getVisibility() == View.VISIBLE) {
                            player.controlsLayout.setVisibility(View.GONE);
                        } else {
                            player.controlsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs 500 ms after the last unlocked UP. Each new UP pushes it back.
                    player.adjustHandler.removeCallbacks(player.hideAdjustRunnable);
                    player.adjustHandler.postDelayed(player.hideAdjustRunnable, 500L);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float thisX = event.getX();
                float thisY = event.getY();

                // Screen y grows downward, so a positive deltaY is an upward drag. Both deltas are
                // measured from the last accepted point, not from DOWN, so one step fires per 50
                // px of travel.
                float deltaX = lastX - thisX;
                float deltaY = lastY - thisY;

                // Check for valid swipe gestures
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    // Horizontal swipe
                    if (Math.abs(deltaX) > 50) {
                        // Horizontal swipes only move the anchor point and change nothing.
                        if (deltaX > 0) {
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        } else if (deltaX < 0) {
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        }
                    }
                } else {
                    // Vertical swipe
                    if (Math.abs(deltaY) > 50) {
                        // The anchor moves before the lock check, so drags while locked still use
                        // up travel without any effect.
                        if (deltaY < 0) {
                            lastX = event.getX();
                            lastY = event.getY();
                            // Swipe down lowers brightness on the left half and volume on the right half
                            PlayerActivity activity = ((PlayerActivity.TouchHandler) touchListener).this$0;
                            if (!activity.locked) {
                                if (touchOnLeft) {
                                    activity.brightnessLayout.setVisibility(View.VISIBLE);
                                    activity.volumeLayout.setVisibility(View.GONE);
                                    BrightnessController brightnessController = activity.brightnessController;
                                    WindowManager.LayoutParams attributes = brightnessController.window.getAttributes();
                                    float brightness = 0.0F;
                                    // Brightness is stepped in 0..255 units. For example, 0.5
                                    // gives 127.5 - 30 = 97.5, stored as 97.5 / 255 ≈ 0.382.
                                    // Anything that would go below 0 becomes 0.
                                    float lowered = attributes.screenBrightness * 255.0F - 30.0F;
                                    if (lowered >= 0.0F) {
                                        brightness = lowered;
                                    }
                                    attributes.screenBrightness = brightness / 255.0F;
                                    brightnessController.window.setAttributes(attributes);
                                    brightnessController.brightness = brightness;
                                    // The progress bar uses the same 0..255 scale, rounded.
                                    brightnessController.progressBar.setProgress(Math.round(brightness));
                                    // 0.39215687 = 100 / 255
                                    brightnessController.percentText.setText(brightnessController.context.getString(
                                            R.string.percentage,
                                            Math.round(brightnessController.brightness * 0.39215687F)));
                                } else {
                                    activity.volumeLayout.setVisibility(View.VISIBLE);
                                    activity.brightnessLayout.setVisibility(View.GONE);
                                    VolumeController volumeController = activity.volumeController;
                                    // One stream step per accepted swipe. At level 0 the stream is
                                    // left alone and the display shows 0%.
                                    int level = volumeController.getVolume() - 1;
                                    if (level >= 0) {
                                        VolumeController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level,
                                                AudioManager.FLAG_PLAY_SOUND);
                                        // The shown value is read back from the stream instead of
                                        // using the requested level.
                                        int current = volumeController.getVolume();
                                        volumeController.progressBar.setProgress(current);
                                        // For example, with max 15 and current 7: 100 / 15 * 7 =
                                        // 46.67, shown as 47%.
                                        volumeController.percentText.setText(volumeController.context.getString(
                                                R.string.percentage,
                                                Math.round(100.0F / VolumeController.maxVolume * current)));
                                    } else {
                                        volumeController.progressBar.setProgress(0);
                                        volumeController.percentText.setText(
                                                volumeController.context.getString(R.string.percentage, 0));
                                    }
                                }
                            }
                            return true;
                        } else if (deltaY > 0) {
                            lastX = event.getX();
                            lastY = event.getY();
                            // Swipe up raises brightness on the left half and volume on the right half
                            PlayerActivity activity = ((PlayerActivity.TouchHandler) touchListener).this$0;
                            if (!activity.locked) {
                                if (touchOnLeft) {
                                    activity.brightnessLayout.setVisibility(View.VISIBLE);
                                    activity.volumeLayout.setVisibility(View.GONE);
                                    BrightnessController brightnessController = activity.brightnessController;
                                    WindowManager.LayoutParams attributes = brightnessController.window.getAttributes();
                                    // For example, 0.9 gives 229.5 + 30 = 259.5, which is capped
                                    // to 255 (1.0). The negated comparison also caps NaN to 255.
                                    float brightness = attributes.screenBrightness * 255.0F + 30.0F;
                                    if (!(brightness <= 255.0F)) {
                                        brightness = 255.0F;
                                    }
                                    attributes.screenBrightness = brightness / 255.0F;
                                    brightnessController.window.setAttributes(attributes);
                                    brightnessController.brightness = brightness;
                                    brightnessController.progressBar.setProgress(Math.round(brightness));
                                    // 0.39215687 = 100 / 255
                                    brightnessController.percentText.setText(brightnessController.context.getString(
                                            R.string.percentage,
                                            Math.round(brightnessController.brightness * 0.39215687F)));
                                } else {
                                    activity.volumeLayout.setVisibility(View.VISIBLE);
                                    activity.brightnessLayout.setVisibility(View.GONE);
                                    VolumeController volumeController = activity.volumeController;
                                    int level = volumeController.getVolume() + 1;
                                    int maxVolume = VolumeController.maxVolume;
                                    // At max the stream is left alone and the display shows 100%.
                                    if (level <= maxVolume) {
                                        VolumeController.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level,
                                                AudioManager.FLAG_PLAY_SOUND);
                                        int current = volumeController.getVolume();
                                        volumeController.progressBar.setProgress(current);
                                        volumeController.percentText.setText(volumeController.context.getString(
                                                R.string.percentage,
                                                Math.round(100.0F / VolumeController.maxVolume * current)));
                                    } else {
                                        volumeController.progressBar.setProgress(maxVolume);
                                        volumeController.percentText.setText(
                                                volumeController.context.getString(R.string.percentage, 100));
                                    }
                                }
                            }
                            return true;
                        }
                    }
                }
                // A MOVE below the 50 px threshold is not consumed.
                return false;
        }
        // Other actions reach here, such as CANCEL and the unmasked multi-pointer actions.
        return true;
    }

    /**
     * onTouch casts any implementation to PlayerActivity.TouchHandler, so only that type works
     * here.
     */
    public interface TouchCallback {
    }

}
