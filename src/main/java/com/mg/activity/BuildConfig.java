package com.mg.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
