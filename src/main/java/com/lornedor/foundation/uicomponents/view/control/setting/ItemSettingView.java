/*
 * Setting row layout whose setters write text into its title, subtitle and notification views. The
 * title and subtitle setters also make their view visible, so a row can start with them hidden,
 * while setNotificationText leaves visibility unchanged.
 */
package com.lornedor.foundation.uicomponents.view.control.setting;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Class for handling SettingItem views
 * Manages the visibility of elements and the assignment of
 * actual values to UI objects
 */
public class ItemSettingView extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    private TextView notificationView;

    public void setNotificationText(@NonNull String message) {

        notificationView.setText(message);
    }

    public void setSubtitle(@NonNull String subTitle) {

        subtitleView.setVisibility(VISIBLE);
        subtitleView.setText(subTitle);
    }

    public void setSubtitleSelectable(boolean isSelectable) {

        subtitleView.setTextIsSelectable(isSelectable);
    }

    public void setTitle(@NonNull String title) {

        titleView.setVisibility(VISIBLE);
        titleView.setText(title);
    }

    protected ItemSettingView() {

        super(null);
    }

}
