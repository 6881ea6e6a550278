package com.elnoro.save;

public final class R {
    private R() {}
}
