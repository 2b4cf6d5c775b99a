package com.telmevik.lagomvpn.cancelsubscription;

public final class R {
    private R() {
    }
}
