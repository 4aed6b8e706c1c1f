/*
 * Draws a thin horizontal line under each visible row of a RecyclerView, from the left edge of the
 * row's right_container view to the list's right padding edge.
 */
package video.player.media.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import video.player.media.R;

public class HorizontalDividerDecoration extends RecyclerView.ItemDecoration {
    public Drawable dividerDrawable;
    public Drawable altDividerDrawable;

    public HorizontalDividerDecoration(Context context, boolean rtl) {
        dividerDrawable = context.getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
        altDividerDrawable = context.getResources().getDrawable(android.R.drawable.divider_horizontal_dark);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int right = parent.getWidth() - parent.getPaddingRight();

        // Only attached children are visited, so the dividers move with the rows as they scroll.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // divider starts at the left edge of the right container
            int nameLeft = child.findViewById(R.id.right_container).getLeft();

            // The divider sits just below the row's bottom margin and is as tall as the drawable's
            // intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerDrawable.getIntrinsicHeight();

            dividerDrawable.setBounds(nameLeft, top, right, bottom);
            dividerDrawable.draw(canvas);
        }
    }

}
