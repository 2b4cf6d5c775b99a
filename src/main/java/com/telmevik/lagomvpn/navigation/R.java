package com.telmevik.lagomvpn.navigation;

public final class R {
    private R() {
    }
}
