/*
 * Holds the ClickableSpan that LinkSpan forwards its clicks to, plus an empty Builder.
 */
package com.lornedor.foundation.uicomponents.view;

import android.text.style.ClickableSpan;

public class DecoratorTextWithLink {

    ClickableSpan clickListener;

    public static class Builder{

    }
}
