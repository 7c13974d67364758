package com.novoda.downloadmanager;

public final class R {

    public static final class string {

        public static final int dl__cancel = 0x7f08008f;
        public static final int dl__download_cancelled = 0x7f080090;
        public static final int dl__download_complete = 0x7f080091;
        public static final int dl__download_percent = 0x7f080092;
        public static final int dl__download_size_requires_wifi = 0x7f080093;
        public static final int dl__download_unsuccessful = 0x7f080094;
        public static final int dl__downloading = 0x7f080095;
        public static final int dl__duration = 0x7f080096;
        public static final int dl__title_unknown = 0x7f080097;
    }

    public static final class plurals {

        public static final int dl__duration_hours = 0x7f100000;
        public static final int dl__duration_minutes = 0x7f100001;
        public static final int dl__duration_seconds = 0x7f100002;
        public static final int dl__notif_summary_active = 0x7f100003;
        public static final int dl__notif_summary_waiting = 0x7f100004;
    }

    public static final class drawable {

        public static final int dl__ic_action_cancel = 0x7f020098;
    }
}
