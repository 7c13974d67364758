/*
 * Gives ViewPager pages a carousel look: a page turns about its vertical axis and shrinks by half
 * its offset as it leaves the centre, the same on both sides.
 */
package vn.syvira.tevi.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CarouselPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        final float max_scale = 0.5f;
        final float max_rotation = 20f,
                leftFromCenterRotation = max_rotation,
                rightFromCenterRotation = max_rotation;

        if (position < 0) {
            page.setRotationY(-position * leftFromCenterRotation);

            // At position -0.4 this gives scale 0.8 and rotation 8 degrees; at 0.4 it gives 0.8
            // and -8.
            float scaleFactor = 1 + max_scale * position;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        } else {
            page.setRotationY(-position * rightFromCenterRotation);

            float scaleFactor = 1 - max_scale * position;
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }
}
