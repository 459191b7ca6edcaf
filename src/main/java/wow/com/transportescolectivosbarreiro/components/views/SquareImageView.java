package wow.com.transportescolectivosbarreiro.components.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The width of the image view dictates the height
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Only the width spec is used and the height spec is ignored, so the view is always square
        // with side equal to the resolved width.
        final int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    /**
     * The width of the image view dictates the height
     *
     * @param width
     * @param height
     * @param oldWidth
     * @param oldHeight
     */
    @Override protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        // Passes the width in place of the new height, so listeners see a square size that matches
        // onMeasure.
        super.onSizeChanged(width, width, oldWidth, oldHeight);
    }
}
