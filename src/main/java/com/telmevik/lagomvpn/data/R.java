package com.telmevik.lagomvpn.data;

public final class R {
    private R() {
    }
}
