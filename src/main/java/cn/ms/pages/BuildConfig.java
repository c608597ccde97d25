package cn.ms.pages;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean IS_DEBUG = false;
  public static final String APPLICATION_ID = "cn.heimakk.pages";
  public static final String BUILD_TYPE = "release";
  public static final String TINKER_ID = "base_2";
  public static final int VERSION_CODE = 3209;
  public static final String VERSION_NAME = "3.209";
}
