package com.telmevik.lagomvpn.metrics;

public final class R {
    private R() {
    }
}
