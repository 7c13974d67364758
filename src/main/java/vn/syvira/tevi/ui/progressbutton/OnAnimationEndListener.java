/*
 * Package-private callback invoked once an animation has finished.
 */
package vn.syvira.tevi.ui.progressbutton;

interface OnAnimationEndListener {
    void onAnimationEnd();
}
