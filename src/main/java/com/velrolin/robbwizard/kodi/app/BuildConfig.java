package com.velrolin.robbwizard.kodi.app;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
