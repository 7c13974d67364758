/*
 * Loads images into ImageViews with Picasso, either from a URL or from a drawable resource. Every
 * public loader builds its request through createDefaultRequestCreator and then hands the request
 * to the target view. That helper rewrites the URL to a size-specific variant and attaches
 * placeholder and error drawables. The blur variant adds a blur transform before loading. A null
 * or empty link loads a drawable instead, falling back to a transparent shape.
 */
package vn.syvira.tevi.util;

import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import vn.syvira.tevi.R;

public class ImageLoader {
    /**
     * Requested image sizes. createDefaultRequestCreator reads only the width, which it appends to
     * the file name. SELF_SIZE (-1, -1) leaves the link unchanged.
     */
    public enum ImageSize {
        SELF_SIZE(-1, -1),
        MEDIA_THUMBNAIL(460, 260),
        AVATAR_THUMBNAIL(150, 150),
        SHOWCASE(750, 248);

        private int width;
        private int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Uses the placeholder as the error image too, so a failed load shows the same drawable as the
     * loading state.
     */
    public static void loadImage(String link, @DrawableRes int placeholderId, ImageSize size, ImageView targetImageView) {
        RequestCreator requestCreator = createDefaultRequestCreator(link, placeholderId, placeholderId, size, targetImageView);
        requestCreator.into(targetImageView);
    }

    public static void loadImage(String link, @DrawableRes int placeholderId, @DrawableRes int errorImageId, ImageSize size, ImageView targetImageView) {
        RequestCreator requestCreator = createDefaultRequestCreator(link, placeholderId, errorImageId, size, targetImageView);
        requestCreator.into(targetImageView);
    }

    /**
     * Passes a null link, so the helper takes its empty-link branch and loads smallImageId
     * directly. An id of 0 loads the transparent shape instead.
     */
    public static void loadImage(@DrawableRes int smallImageId, ImageView targetImageView) {
        RequestCreator requestCreator = createDefaultRequestCreator(null, 0, smallImageId, ImageSize.SELF_SIZE, targetImageView);
        requestCreator.into(targetImageView);
    }

    /**
     * Applies a BlurTransformation with a blur radius of 20, built from the view's context, on top
     * of the same sized URL and drawables as loadImage.
     */
    public static void loadBlurImage(String link, @DrawableRes int placeholderId, ImageSize size, ImageView targetImageView) {
        RequestCreator requestCreator = createDefaultRequestCreator(link, placeholderId, placeholderId, size, targetImageView);
        requestCreator.transform(new BlurTransformation(targetImageView.getContext(), 20)).into(targetImageView);
    }

    private static RequestCreator createDefaultRequestCreator(String link, @DrawableRes int placeholderId,
                                                              @DrawableRes int errorImageId, ImageSize size, ImageView target) {
        RequestCreator requestCreator;
        // For a null or empty link the placeholder is ignored. Only the error drawable is loaded,
        // or the transparent shape when errorImageId is 0.
        if (link == null || link.length() == 0) {
            int id = errorImageId == 0 ? R.drawable.shape_transparent : errorImageId;
            requestCreator = Picasso.with(target.getContext()).load(id);
        } else {
            // The width is inserted before the last dot of the file name, or at the end of a
            // name with no dot. For example, MEDIA_THUMBNAIL turns "img/pic.jpg" into
            // "img/pic_460.jpg", "a.b.png" into "a.b_460.png" and "cdn.host/pic" into
            // "cdn.host/pic_460".
            if (size != ImageSize.SELF_SIZE) {
                int index = link.lastIndexOf(".");
                // A dot at or before the last slash belongs to a directory or host name, not the
                // file, so the suffix goes at the end. With neither a dot nor a slash, both
                // indexes are -1 and the same rule applies.
                if (index <= link.lastIndexOf("/")) {
                    index = link.length();
                }
                String oldLinkPrefixString = link.substring(0, index);
                String oldLinkSuffixString = link.substring(index, link.length());
                link = oldLinkPrefixString + "_" + size.getWidth() + oldLinkSuffixString;
            }
            requestCreator = Picasso.with(target.getContext()).load(link);
            // An id of 0 means none, so that drawable is simply not set on the request.
            if (placeholderId != 0) {
                requestCreator.placeholder(placeholderId);
            }
            if (errorImageId != 0) {
                requestCreator.error(errorImageId);
            }
        }
        return requestCreator;

    }
}
