package com.kochava.measurement.r8config;

public final class R {

    private R() {
    }
}
