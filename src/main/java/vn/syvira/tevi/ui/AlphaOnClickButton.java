/*
 * Gives image buttons touch feedback without selector drawables by changing the whole view's alpha
 * each time its drawable state changes.
 */
package vn.syvira.tevi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that fades while pressed and stays faded while disabled.
 */
public class AlphaOnClickButton extends ImageButton {

    private static final float ALPHA_PRESSED = 0.5f;
    private static final float ALPHA_DISABLED = 0.3f;

    public AlphaOnClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Disabled takes priority over pressed: a disabled button stays at 0.3 whether pressed or
        // not, a pressed one is 0.5, and otherwise it is fully opaque.
        setAlpha(!isEnabled() ? ALPHA_DISABLED : isPressed() ? ALPHA_PRESSED : 1f);
    }
}
