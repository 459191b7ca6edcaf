package wow.com.transportescolectivosbarreiro.components.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * An AutoCompleteTextView with a clear control at its end: a tap on it goes to the
 * OnClearListener (the text itself is left to the listener).
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView {

    public interface OnClearListener {
        void onClear();
    }

    private OnClearListener onClearListener;
    private Drawable clear;

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clear = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, context.getTheme());
        setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch ending on the clear control clears; any other touch is the field's own.
        if (event.getX() >= getWidth() - getPaddingRight() - clear.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP && onClearListener != null) {
                onClearListener.onClear();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
