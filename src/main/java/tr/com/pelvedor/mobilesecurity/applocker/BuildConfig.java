package tr.com.pelvedor.mobilesecurity.applocker;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tr.com.pelvedor.mobilesecurity.applocker";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3032;
  public static final String VERSION_NAME = "1.0.3032";
}
