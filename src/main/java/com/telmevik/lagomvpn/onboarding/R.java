package com.telmevik.lagomvpn.onboarding;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_icon_arrow_back = 0x7f08021f;

        private drawable() {
        }
    }

    public static final class string {
        public static int auth_back = 0x7f1203f2;

        private string() {
        }
    }
}
