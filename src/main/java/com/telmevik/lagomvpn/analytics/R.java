package com.telmevik.lagomvpn.analytics;

public final class R {
    private R() {
    }
}
