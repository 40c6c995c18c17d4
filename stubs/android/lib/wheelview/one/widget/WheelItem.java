/*
 * Stand-in for the maker's lib.wheelview.one.widget.WheelItem, which can't be had: one row of a
 * WheelView, a line of centred text (WheelView sets its height and colours it by its style).
 */
package lib.wheelview.one.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class WheelItem extends FrameLayout {
    private final TextView mText;

    public WheelItem(Context context) {
        this(context, null);
    }

    public WheelItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mText.setSingleLine(true);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    /**
     * Used by WheelView to mark the selected row.
     */
    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
