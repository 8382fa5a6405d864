package com.taldeno.venues;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taldeno.venues.stardust";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "stardust";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "5.10.4.stardust";
  public static final Boolean DEBUG_MODE = false;
  public static final Boolean mule_mode = DEBUG_MODE;
  public static final String ENVIRONMENT = "PRODUCTION";
  public static final String COLOUR_THEME = "GOLD";
  public static final String GPS_MODE = "BACKGROUND";
  public static final String PROFILE_LAYOUT_POSITION = "CENTER";
  public static final String VENUE_NAME = "Example Venue";
  public static final int venueId = 26;
}
