package com.telmevik.lagomvpn.extensions;

public final class R {
    private R() {
    }
}
