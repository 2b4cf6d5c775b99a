package com.telmevik.lagomvpn.onboarding;

public final class R {
    private R() {
    }
}
