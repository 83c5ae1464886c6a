package com.misavia.serialportlibrary;

public final class R {
    private R() {}
}
