package com.telmevik.lagomvpn.online_chat_hde;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int camera = 0x7f080089;
        public static int close = 0x7f08008b;
        public static int dislike = 0x7f0800bf;
        public static int email = 0x7f0800c0;
        public static int folder = 0x7f080115;
        public static int headspeakers = 0x7f08011c;
        public static int heart = 0x7f08011d;
        public static int like = 0x7f080185;
        public static int loading = 0x7f080187;
        public static int message = 0x7f0801a1;
        public static int name = 0x7f0801d3;
        public static int photo = 0x7f0801f2;
        public static int piperclip = 0x7f0801f3;
        public static int smile_bad = 0x7f0801ff;
        public static int smile_good = 0x7f080200;
        public static int smile_neutral = 0x7f080201;
        public static int star = 0x7f080203;

        private drawable() {
        }
    }

    public static final class string {
        public static int title_activity_chat = 0x7f1203ba;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_TestOnlineChat = 0x7f130303;

        private style() {
        }
    }

    public static final class xml {
        public static int online_chat_file_paths = 0x7f15000e;

        private xml() {
        }
    }
}
