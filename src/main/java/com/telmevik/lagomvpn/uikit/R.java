package com.telmevik.lagomvpn.uikit;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int bung_tom = 0x7f080300;
        public static int ic_fork = 0x7f080301;
        public static int ic_forward = 0x7f080302;
        public static int ic_info = 0x7f080303;
        public static int ic_vpn_connect_idle = 0x7f080304;
        public static int pinkbung_top = 0x7f080305;

        private drawable() {
        }
    }

    public static final class font {
        public static int suisse_intl_book = 0x7f090000;
        public static int suisse_intl_medium = 0x7f090001;
        public static int suisse_intl_regular = 0x7f090002;

        private font() {
        }
    }
}
