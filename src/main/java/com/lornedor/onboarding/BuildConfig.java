package com.lornedor.onboarding;

public final class BuildConfig {
}
