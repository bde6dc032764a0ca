package com.telrovex.sdk;

public final class BuildConfig {
}
