package com.telmevik.lagomvpn.auth;

public final class R {
    private R() {
    }
}
