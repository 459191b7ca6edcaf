/*
 * Draws one drawable as a horizontal line under each child currently attached to a RecyclerView.
 * The constructor loads the drawable once, with the context theme on Lollipop and later.
 * onDrawOver then places and paints that drawable for every child on each draw pass.
 */
package wow.com.transportescolectivosbarreiro.components.others;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyDivider extends RecyclerView.ItemDecoration {

    protected Drawable mDivider;

    public MyDivider(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDivider = context.getResources().getDrawable(id, context.getTheme());
        } else {
            mDivider = context.getResources().getDrawable(id);
        }
    }

    /**
     * Drawn after the items and with no space reserved for it, so the line overlaps whatever lies
     * below each child.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // For example, a child bottom of 200, a margin of 8 and a drawable height of 2 give
            // bounds from 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }
}
