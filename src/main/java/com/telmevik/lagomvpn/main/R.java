package com.telmevik.lagomvpn.main;

public final class R {
    private R() {
    }

    public static final class animator {
        public static int splash_api_logo_anim_alpha = 0x7f020028;

        private animator() {
        }
    }

    public static final class raw {
        public static int vpn_pulse = 0x7f110004;

        private raw() {
        }
    }
}
