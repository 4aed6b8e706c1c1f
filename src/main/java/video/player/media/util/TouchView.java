package video.player.media.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import video.player.media.PlayerActivity;

/**
 * Full-screen touch layer for the player. A tap toggles the overlays, or only the unlock control
 * while locked. A vertical drag of over 50 px changes brightness on the left half or volume on the
 * right half. Every touch updates lastTouchTime.
 * A double tap and a pinch go to the listener.
 */
public class TouchView extends RelativeLayout implements View.OnTouchListener {
    public long lastTouchTime = 0;
    public TouchCallback touchListener;
    // Point on previous touch Event for swipe gestures
    public float lastX, lastY;

    // True when the gesture started on the left half of the view
    public boolean touchOnLeft = true;

    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap on the right half seeks forward, on the left half back.
                touchListener.onDoubleTap(e.getX() > getWidth() / 2, e.getX() / getWidth(), e.getY() / getHeight());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                touchListener.onZoom(detector.getScaleFactor());
                return true;
            }
        });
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
        gestureDetector.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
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
                PlayerActivity player = ((PlayerActivity.TouchHandler) touchListener).activity;
                if (player.isLocked) {
                    // Toggle the unlock control and hide it again after a while
                    if (player.unlockContainer.getVisibility() == View.VISIBLE) {
                        player.unlockContainer.setVisibility(View.GONE);
                    } else {
                        player.unlockContainer.setVisibility(View.VISIBLE);
                        player.unlockHandler.removeCallbacks(player.hideUnlockTask);
                        // Cancel-then-post restarts the 3 s timer instead of queuing a second run.
                        player.unlockHandler.postDelayed(player.hideUnlockTask, 3000L);
                    }
                } else {
                    // An UP that ends a brightness or volume drag leaves the header and controls
                    // as they are.
                    if (player.volumeContainer.getVisibility() == View.GONE
                            && player.brightnessContainer.getVisibility() == View.GONE) {
                        if (player.toolbar.getVisibility() == View.GONE
                                || player.bottomBar.getVisibility() == View.GONE) {
                            // The hide timer restarts only when at least one of the two bars is
                            // hidden at the time of the tap.
                            player.hideHandler.removeCallbacks(player.hideToolbarTask);
                            player.hideHandler.postDelayed(player.hideToolbarTask, 3000L);
                        }
                        if (player.toolbar.getVisibility() == View.VISIBLE) {
                            player.toolbar.setVisibility(View.GONE);
                        } else {
                            player.toolbar.setVisibility(View.VISIBLE);
                        }
                        if (player.bottomBar.getVisibility() == View.VISIBLE) {
                            player.bottomBar.setVisibility(View.GONE);
                        } else {
                            player.bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs 500 ms after the last unlocked UP. Each new UP pushes it back.
                    player.overlayHandler.removeCallbacks(player.hideOverlaysTask);
                    player.overlayHandler.postDelayed(player.hideOverlaysTask, 500L);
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
                        lastX = event.getX();
                        lastY = event.getY();
                        // Swipe up raises brightness on the left half and volume on the right half
                        // Swipe down lowers brightness on the left half and volume on the right half
                        boolean up = deltaY > 0;
                        PlayerActivity activity = ((PlayerActivity.TouchHandler) touchListener).activity;
                        if (!activity.isLocked) {
                            if (touchOnLeft) {
                                activity.brightnessContainer.setVisibility(View.VISIBLE);
                                activity.volumeContainer.setVisibility(View.GONE);
                                activity.brightnessController.changeBrightness(up);
                            } else {
                                activity.volumeContainer.setVisibility(View.VISIBLE);
                                activity.brightnessContainer.setVisibility(View.GONE);
                                activity.volumeController.changeVolume(up);
                            }
                        }
                        return true;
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
        void onLeftSwipe();

        void onRightSwipe();

        void onUpLeftSwipe();

        void onUpRightSwipe();

        void onDownLeftSwipe();

        void onDownRightSwipe();

        void onLeftSwipeReleased();

        void onRightSwipeReleased();

        void onTap();

        void onDoubleTap(boolean front, float xPerc, float yPerc);

        void onZoom(float scale);
    }

}
