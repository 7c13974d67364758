/*
 * Holds app-wide constant values and small enums that pair each case with resource ids, server
 * genre ids, fragment classes or animation ids, so callers read them from one place. PrimaryGenre
 * can also resolve a genre id, or the first genre of a list, back to one of its four cases.
 */
package vn.syvira.tevi.base;

import android.os.Environment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.syvira.tevi.R;
import vn.syvira.tevi.fragment.DiscoverFragment;
import vn.syvira.tevi.fragment.DownloadedVideosFragment;
import vn.syvira.tevi.fragment.HomeFragment;
import vn.syvira.tevi.fragment.NewsFeedFragment;
import vn.syvira.tevi.fragment.ProfileFragment;
import vn.syvira.tevi.model.Genre;
import vn.syvira.tevi.util.Util;

/**
 * Constants values
 */
public class Constants {
    //region const values
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Starts with a slash, so concatenating it directly onto EXTERNAL_STORAGE_PATH yields a child
     * folder path without adding a separator.
     */
    public static final String DOWNLOADED_VIDEOS_FOLDER_NAME = "/Tevi-Downloaded-Videos";
    public static final String DOWNLOAD_VIDEO_EXTENSION = ".mp4";
    public static final String VIDEO_NAME_QUALITY_SEPARATOR = "_tevi_";
    /**
     * Top of the Android system brightness range, which runs from 0 to 255.
     */
    public static final int MAX_BRIGHTNESS = 255;
    public static final String WHAT_NEW = "- Cập nhật thêm thể loại Phim\n" +
            "- Gợi ý thêm nhiều nội dung hay ở trang chủ\n" +
            "- Tối ưu trang phát video và trang bảng tin\n" +
            "- Sửa lỗi giao diện nhỏ còn tồn tại\n";
    public static final String VIDEO_ENCRYPTION_KEY = "tevi";
    public static final String DATE_FORMAT_PATTERN = "dd/MM/yyyy";
    public static final String SHARE_CAPTION = "Tevi - Ứng dụng xem phim miễn phí tuyệt vời";
    public static final int DEFAULT_PAGE_SIZE = 10;
    public static final String ID_GOOGLE_ANALYTICS = "UA-00000000-0";

    // Url scheme key
    public static final String KEY_URL_SCHEME_TYPE = "url_scheme_type";
    public static final String KEY_URL_SCHEME_VALUE = "url_scheme_value";

    // Custom values
    public static final String KEY_REDIRECT = "key_redirect";    // custom
    public static enum RedirectType {PUSH_SERVER, URL_SCHEME, PIP}

    public static enum DownloadState {QUEUED, WAITING, RUNNING, COMPLETED, STORAGE_NOT_AVAILABLE, INSUFFICIENT_SPACE}

    /**
     * Five description strings, with description_1 at index 0; CHANNEL_RATING_DESCRIPTIONS_COLOR
     * is read in step with this array.
     */
    public static final int[] CHANNEL_RATING_DESCRIPTIONS = new int[]{R.string.channel_rating_description_1,
            R.string.channel_rating_description_2, R.string.channel_rating_description_3,
            R.string.channel_rating_description_4, R.string.channel_rating_description_5};
    /**
     * Parallel to CHANNEL_RATING_DESCRIPTIONS: the first three entries share one color, and the
     * fourth and fifth each have their own.
     */
    public static final int[] CHANNEL_RATING_DESCRIPTIONS_COLOR = new int[]{R.color.video_rating_123,
            R.color.video_rating_123, R.color.video_rating_123, R.color.video_rating_4, R.color.video_rating_5};
    
    /**
     * Each top-level genre carries an icon, a title string, the genre id used to match server
     * data, and a gaName label.
     */
    public static enum PrimaryGenre {
        SHORT_FILM(R.drawable.ic_shortfilm, R.string.shortfilm, "QCDFuhwng04rB", "ShortFilm"),
        TV_SHOW(R.drawable.ic_tvshow, R.string.tv_show, "pfeuxlxKqIUCX", "TVShow"),
        ENTERTAINMENT(R.drawable.ic_relax, R.string.entertainment, "vU3acB29RQXHt", "Relax"),
        FILM(R.drawable.ic_film, R.string.film, "sGptHLCxkVmxN", "Phim");

        private int iconResId;
        private int titleResId;
        private String genreId;
        private String gaName;

        PrimaryGenre(int iconResId, int titleResId, String genreId, String gaName) {
            this.iconResId = iconResId;
            this.titleResId = titleResId;
            this.genreId = genreId;
            this.gaName = gaName;
        }

        public int getIconResId() {
            return iconResId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public String getGenreId() {
            return genreId;
        }

        public String getGaName() {
            return gaName;
        }

        /**
         * Scans the cases for an exact genreId match. When nothing matches it falls back to
         * SHORT_FILM, and a null id also gives SHORT_FILM because equals(null) is false; for
         * example, id "x" yields SHORT_FILM.
         */
        public static PrimaryGenre getPrimaryGenreFromId(String id) {
            PrimaryGenre genre = PrimaryGenre.SHORT_FILM;
            for (PrimaryGenre g : PrimaryGenre.values()) {
                if (g.genreId.equals(id)) {
                    genre = g;
                    break;
                }
            }
            return genre;
        }
        
        /**
         * Only the first genre is examined. If Util.isNullOrEmpty reports its parentGenreId as
         * empty, the genre's own id is returned; otherwise its parent id is. An empty list returns
         * "", and a null list throws on size().
         */
        public static String getPrimaryGenreIdFromGenres(List<Genre> genres) {
            String parentId = "";
            if (genres.size() > 0) {
                Genre parentGenre = genres.get(0);
                parentId = Util.isNullOrEmpty(parentGenre.parentGenreId) ? parentGenre.id : parentGenre.parentGenreId;
            }
            return parentId;
        }
    }

    public static enum LoadDataState {NONE, LOAD_NEW, LOAD_MORE}

    /**
     * Pairs the string value for a query parameter with the resource id of the title displayed for
     * it.
     */
    public static enum QueryParamType {
        NEW("new", R.string.type_new),
        HOT("hot", R.string.type_hot);

        private String type;
        private int titleId;

        QueryParamType(String type, int titleId) {
            this.type = type;
            this.titleId = titleId;
        }

        public String getType() {
            return type;
        }

        public int getTitleId() {
            return titleId;
        }
    }

    /**
     * Each tab binds a name string, a selector icon and the Fragment class that backs that tab.
     */
    public static enum MainTab {
        HOME(R.string.main_tab_home, R.drawable.selector_tab_home, HomeFragment.class),
        DISCOVERY(R.string.main_tab_discovery, R.drawable.selector_tab_discovery, DiscoverFragment.class),
        NEWSFEED(R.string.newsfeed_title, R.drawable.selector_tab_newsfeed, NewsFeedFragment.class),
        ACCOUNT(R.string.main_tab_profile, R.drawable.selector_tab_profile, ProfileFragment.class),
        DOWNLOADED_VIDEOS(R.string.downloaded_videos, R.drawable.selector_tab_download, DownloadedVideosFragment.class);

        private int tabNameResId;
        private int iconResId;
        private Class fragmentClass;

        MainTab(int tabNameResId, int iconResId, Class fragmentClass) {
            this.tabNameResId = tabNameResId;
            this.iconResId = iconResId;
            this.fragmentClass = fragmentClass;
        }

        public int getTabName() {
            return tabNameResId;
        }

        public int getTabIcon() {
            return iconResId;
        }

        public Class getFragmentClass() {
            return fragmentClass;
        }
    }

    // permission
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 1000;

    // Parse media type
    public enum TeviMediaType {
        @SerializedName("video") VIDEO,
        @SerializedName("channel") CHANNEL,
        @SerializedName("artist") ARTIST,
        @SerializedName("url") URL
    }

    // Navigate between fragment
    public static enum TransitionType {
        /*    CONSTANTS_NAME                   enter   |   exit    |   popEnter    |   popExit */
        NONE(               R.anim.stand_still,         R.anim.stand_still,         R.anim.stand_still, R.anim.stand_still),
        SLIDE_IN_RIGHT_TO_LEFT( R.anim.slide_in_right,  R.anim.slide_out_left,      R.anim.slide_in_left,   R.anim.slide_out_right),
        SLIDE_IN_BOTTOM(    R.anim.slide_in_bottom,     R.anim.stand_still,         R.anim.stand_still,     R.anim.slide_out_bottom);

        /**
         * The four ids follow the parameter order of
         * FragmentTransaction.setCustomAnimations(enter, exit, popEnter, popExit).
         */
        public int enter;
        public int exit;
        public int popEnter;
        public int popExit;

        TransitionType(int enter, int exit, int popEnter, int popExit) {
            this.enter      = enter;
            this.exit       = exit;
            this.popEnter   = popEnter;
            this.popExit    = popExit;
        }
    }
    //endregion
}
