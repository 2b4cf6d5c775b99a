package com.telmevik.lagomvpn.link_email;

public final class R {
    private R() {
    }
}
