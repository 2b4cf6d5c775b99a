package com.telmevik.lagomvpn.deeplink;

public final class R {
    private R() {
    }
}
