package io.eri.app.sms;

/**
 * The build's constants, as the Android build would generate them for the release variant.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
