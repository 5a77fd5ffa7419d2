package com.selrenia.gdjh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
