/*
 * A ProgressBar that is measured, sized and drawn a quarter turn round, so it fills from bottom to
 * top, and that is set by dragging up and down. Measuring and sizing pass swapped width and height
 * to the superclass, and drawing rotates the canvas to match. A drag maps finger height to
 * progress, with the top giving the maximum.
 */
package video.player.media.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VerticalProgressBar extends ProgressBar {
  public int width;
  public int height;
  public int oldWidth;
  public int oldHeight;

  public VerticalProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
    // The superclass gets height and width swapped to match the rotated drawing.
    super.onSizeChanged(height, width, oldHeight, oldWidth);
    this.width = width;
    this.height = height;
    this.oldWidth = oldWidth;
    this.oldHeight = oldHeight;
  }

  @Override
  public synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Measures with swapped specs, then swaps the result back so the view stands tall.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  public void onDraw(final Canvas canvas) {
    // After rotating by -90, shifting by -height puts the bar's start at the bottom.
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
    if (!isEnabled())
      return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        setSelected(true);
        setPressed(true);
        break;
      case MotionEvent.ACTION_MOVE:
        // With max 100 and height 200, a touch at y 50 gives 100 - 25 = 75.
        setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        break;
      case MotionEvent.ACTION_UP:
        setSelected(false);
        setPressed(false);
        break;
    }
    return true;
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
  }

  @Override
  public synchronized void setProgress(final int progress) {
    // A touch below the view gives a negative value, which is set as zero.
    if (progress >= 0)
      super.setProgress(progress);
    else
      super.setProgress(0);
    onSizeChanged(width, height, oldWidth, oldHeight);
  }
}
