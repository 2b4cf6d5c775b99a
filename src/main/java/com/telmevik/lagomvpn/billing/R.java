package com.telmevik.lagomvpn.billing;

public final class R {
    private R() {
    }
}
