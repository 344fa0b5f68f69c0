/*
 * Header made of an inflated layout whose text, subtitle and icon sit in ViewStubs that are
 * inflated lazily, on first access. Each setter reaches its target view through findInflatedView.
 * readAttributes applies the text and image from XML once, at construction. Because the
 * constructor calls setText and setImage, the stubs for those views are inflated whenever XML
 * attributes are given.
 */
package com.lornedor.foundation.uicomponents.view.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.lornedor.foundation.R;

public class HeaderView extends LinearLayout {

    public HeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.flowcode_header_view, this);
        if (attrs != null) {
            readAttributes(context, attrs);
        }
    }

    private ImageView getIconView() {
        return ((ImageView) findInflatedView(R.id.x0, R.id.A, R.id.z));
    }

    /**
     * If the stub is still in the hierarchy, as on the first call, it is inflated and replaced.
     * Later calls find the inflated container under inflatedIndex. viewIndex is then looked up
     * inside that container, so setText and setSubtitle can both use B in different containers.
     */
    private View findInflatedView(int index, int inflatedIndex, int viewIndex) {
        ViewStub viewStub = findViewById(index);
        View inflated;
        if (viewStub != null) {
            inflated = viewStub.inflate();
        } else {
            inflated = findViewById(inflatedIndex);
        }
        return inflated.findViewById(viewIndex);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.u0, 0, 0);

        try {
            setText(a.getString(R.styleable.u0_flowcode_header_text));
            setImage(a.getDrawable(R.styleable.u0_flowcode_header_image));
        } finally {
            // Recycled in finally so the TypedArray is released even if a setter throws.
            a.recycle();
        }
    }

    public void setImage(@DrawableRes int resId) {
        getIconView().setImageResource(resId);
    }

    public void setImage(@Nullable Drawable drawable) {
        // A null drawable, as when the attribute is absent, leaves the current icon unchanged.
        if (drawable != null) {
            getIconView().setImageDrawable(drawable);
        }
    }

    public void setSubtitle(String subtitle) {
        ((TextView) findInflatedView(R.id.z0, R.id.D, R.id.B)).setText(subtitle);
    }

    public void setText(String text) {
        ((TextView) findInflatedView(R.id.y0, R.id.C, R.id.B)).setText(text);
    }

    public void setTextStyle(int value) {
        TextView label = (TextView) findInflatedView(R.id.y0, R.id.C, R.id.B);
        // Keeps the label's current typeface family and changes only its style, for example
        // Typeface.BOLD.
        label.setTypeface(label.getTypeface(), value);
    }
}
