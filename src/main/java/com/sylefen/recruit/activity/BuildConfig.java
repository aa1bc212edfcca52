package com.sylefen.recruit.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
