package pl.evrinia.Evrinia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "pl.evrinia.Evrinia";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "evrinia";
    public static final int VERSION_CODE = 39;
    public static final String VERSION_NAME = "1.6.4";
    public static final String API_SERVICE = "normal";
    public static final int SERVICE_INT = 1;
}
