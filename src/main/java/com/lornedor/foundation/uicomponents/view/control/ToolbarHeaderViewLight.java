/*
 * Toolbar that forwards image, text and text style to the HeaderView in headerView. It attaches
 * icon clicks to the child with id l.
 */
package com.lornedor.foundation.uicomponents.view.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.lornedor.foundation.R;

public class ToolbarHeaderViewLight extends Toolbar {

    /**
     * Dereferenced by every forwarding setter, so it must be set before they are called.
     */
    private HeaderView headerView;

    private void setImage(Drawable image){
        headerView.setImage(image);
    }

    public void setOnIconClickListener(View.OnClickListener listener) {
        // Throws NullPointerException if no child with id l exists at call time.
        findViewById(R.id.l).setOnClickListener(listener);
    }

    public void setText(String text) {
        headerView.setText(text);
    }

    public void setTextStyle(int style) {
        headerView.setTextStyle(style);
    }

    protected ToolbarHeaderViewLight() {
        super(null, null);
    }
}
