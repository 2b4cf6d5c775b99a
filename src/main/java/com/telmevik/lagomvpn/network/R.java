package com.telmevik.lagomvpn.network;

public final class R {
    private R() {
    }
}
