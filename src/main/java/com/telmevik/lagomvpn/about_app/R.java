package com.telmevik.lagomvpn.about_app;

public final class R {
    private R() {
    }
}
