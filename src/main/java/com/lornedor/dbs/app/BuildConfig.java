package com.lornedor.dbs.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
