package com.telmevik.lagomvpn.models;

public final class R {
    private R() {
    }
}
