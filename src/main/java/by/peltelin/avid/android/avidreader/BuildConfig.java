package by.peltelin.avid.android.avidreader;

public final class BuildConfig {
    public static final String APPLICATION_ID = "by.peltelin.avid.android.avidreader";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final int VERSION_CODE = 609;
    public static final String VERSION_NAME = "0.6.9";
}
