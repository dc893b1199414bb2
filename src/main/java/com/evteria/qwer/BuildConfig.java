package com.evteria.qwer;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
