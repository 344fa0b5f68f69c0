package com.lornedor.foundation;

public final class BuildConfig {

}
