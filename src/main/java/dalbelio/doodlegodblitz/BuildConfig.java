package dalbelio.doodlegodblitz;

/**
 * Automatic generated class. Do not modify.
 */

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "dalbelio.doodlegodblitz";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 104002133;
  public static final String VERSION_NAME = "4.2.133";
}
