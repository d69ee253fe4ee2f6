package lct.vdispatch.seamanrd;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
