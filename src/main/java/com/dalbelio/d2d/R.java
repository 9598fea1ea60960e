package com.dalbelio.d2d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
