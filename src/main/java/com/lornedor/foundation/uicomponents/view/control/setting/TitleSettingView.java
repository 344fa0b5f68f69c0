/*
 * LinearLayout subclass with only a protected constructor that passes a null context.
 */
package com.lornedor.foundation.uicomponents.view.control.setting;

import android.widget.LinearLayout;

/**
 * Class for handling TitleSettingItem views
 */
public class TitleSettingView extends LinearLayout {

    protected TitleSettingView() {

        super(null);
    }

}
