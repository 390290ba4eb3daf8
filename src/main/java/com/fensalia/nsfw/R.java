package com.fensalia.nsfw;

public final class R {
    private R() {}
}
