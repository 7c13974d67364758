/*
 * EditText that shows a quick-delete icon in its right compound-drawable slot while it has focus
 * and holds text, and clears the text when a touch is lifted over that icon. It registers itself
 * as its own text watcher and focus listener, so the icon follows every edit and focus change. A
 * watcher passed to addTextChangedListener is kept as a single delegate and called from these
 * callbacks.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import vn.syvira.tevi.R;
import vn.syvira.tevi.util.Util;

public class QuickDeleteEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Extra pixels around the icon that still count as a hit.
     */
    private static final int TOLERANCE = 15;

    private TextWatcher extraTextWatcher;
    /**
     * Set by beforeTextChanged and cleared by the first onTextChanged of the same change.
     */
    private boolean textChanging;

    public QuickDeleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public QuickDeleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuickDeleteEditText(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Keeps 10 dp between the text and the icon.
        setCompoundDrawablePadding(Util.dpToPx(context, 10));
        super.setOnFocusChangeListener(this);
        // super is used here because this class's addTextChangedListener only stores a delegate.
        super.addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Index 2 of the compound drawables is the right one; null means no icon is shown, so
        // touches pass straight through.
        Drawable dRight = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && dRight != null) {
            Rect rBounds = dRight.getBounds();
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // The hit box runs from the icon's width left of the right edge to the inner padding,
            // widened by the tolerance: a 600 px wide view with a 48 px icon and 20 px right
            // padding accepts x from 537 to 595.
            if (x >= (getWidth() - rBounds.width() - TOLERANCE) && x <= (getWidth() - getPaddingRight() + TOLERANCE)
                    && y >= (getPaddingTop() - TOLERANCE) && y <= ((getHeight() - getPaddingBottom()) + TOLERANCE)) {
                this.setText("");
                // Turning the lift into a cancel makes the base class treat the gesture as aborted
                // instead of as a tap.
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Only one outside watcher is kept; a later call replaces the earlier one, and none is
        // added to the view itself.
        extraTextWatcher = watcher;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The icon appears only with both text and focus; the other three drawables are kept as
        // they are.
        if (s.length() > 0 && isFocused()) {
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    getResources().getDrawable(R.drawable.ic_quick_delete), getCompoundDrawables()[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        }

        // The outside watcher gets its callback after the icon is updated, once per change:
        // this method runs both as this view's own watcher and as the view's hook, and only the
        // first of the two calls passes it on.
        if (extraTextWatcher != null && textChanging) {
            extraTextWatcher.onTextChanged(s, start, before, count);
        }
        textChanging = false;
        super.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (extraTextWatcher != null) {
            extraTextWatcher.afterTextChanged(s);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textChanging = true;
        if (extraTextWatcher != null) {
            extraTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onFocusChange(View view, boolean focused) {
        // Losing focus removes the icon even if text remains; gaining focus restores it when there
        // is text.
        if (focused && getText().length() > 0) {
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1],
                    getResources().getDrawable(R.drawable.ic_quick_delete), getCompoundDrawables()[3]);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[0], getCompoundDrawables()[1], null,
                    getCompoundDrawables()[3]);
        }
    }
}
