package com.telmevik.lagomvpn.billing;

public final class R {
    private R() {
    }

    public static final class string {
        public static int billing_period_annual_title = 0x7f1203f3;

        private string() {
        }
    }
}
