package com.lornedor.dbs.app;

import androidx.databinding.BindingBuildInfo;

/**
 * Placeholder data binding class in the application package.
 */

@BindingBuildInfo
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
