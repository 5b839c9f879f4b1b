package za.co.sylario.netstar.safeandsound;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "za.co.sylario.netstar.safeandsound";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 24080701;
  public static final String VERSION_NAME = "1.6.2408.0701";
  public static final String DEV_URL = "https://tracking-service.example";
  public static final String PROD_URL = "https://tracking-service.example";
  public static final double CENTER_LAT = Double.parseDouble("-26.104391");
  public static final double CENTER_LON = Double.parseDouble("28.103662");
  public static final int CENTER_ZOOM_LEVEL = Integer.parseInt("4");
  // Field from product flavor: SafeAndSound
  public static final String FLAVOR = "SafeAndSound";
}
