package com.teldalia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
