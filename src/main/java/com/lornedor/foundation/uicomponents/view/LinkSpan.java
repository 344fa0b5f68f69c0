/*
 * Clickable span that hands each click to the clickListener of its DecoratorTextWithLink. It draws
 * the linked text in the color resource m, with no underline.
 */
package com.lornedor.foundation.uicomponents.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lornedor.foundation.R;

class LinkSpan extends ClickableSpan {

    DecoratorTextWithLink link;
    Context context;

    @Override
    public void onClick(View widget) {
        // link and its clickListener must both be set before the first click, or this throws
        // NullPointerException.
        link.clickListener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ContextCompat.getColor(context, R.color.m));
        ds.setUnderlineText(false);
    }
}
