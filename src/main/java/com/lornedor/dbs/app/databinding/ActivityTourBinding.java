package com.lornedor.dbs.app.databinding;

import androidx.viewbinding.ViewBinding;

/**
 * Final, so it cannot be subclassed; it declares no members itself.
 */
public final class ActivityTourBinding implements ViewBinding {

}
