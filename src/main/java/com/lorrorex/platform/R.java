package com.lorrorex.platform;

public final class R {
    private R() {
    }

    public static final class color {
        public static int green = 0x7f060085;

        private color() {
        }
    }

    public static final class id {
        public static int auth_dialog_root = 0x7f0a0062;
        public static int cancelBtn = 0x7f0a0087;
        public static int descriptionTv = 0x7f0a00c5;
        public static int okBtn = 0x7f0a01d7;
        public static int progressView = 0x7f0a0205;
        public static int statusTextView = 0x7f0a0264;
        public static int titleTv = 0x7f0a0294;
        public static int webView = 0x7f0a02b8;

        private id() {
        }
    }

    public static final class layout {
        public static int auth_dialog = 0x7f0d001d;
        public static int auth_layout = 0x7f0d001e;

        private layout() {
        }
    }

    public static final class string {
        public static int auth_dialog_cancel = 0x7f120029;
        public static int auth_dialog_desc = 0x7f12002a;
        public static int auth_dialog_ok = 0x7f12002b;
        public static int auth_dialog_title = 0x7f12002c;
        public static int loading = 0x7f1201eb;
        public static int required_permission_read_storage = 0x7f12035e;

        private string() {
        }
    }

    public static final class style {
        public static int AuthTheme = 0x7f13000b;

        private style() {
        }
    }
}
