package no.tv2.android.nyheter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
