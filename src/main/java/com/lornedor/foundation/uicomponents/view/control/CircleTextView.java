/*
 * Text view subclass whose only constructor passes a null Context to its superclass.
 */
package com.lornedor.foundation.uicomponents.view.control;

import androidx.appcompat.widget.AppCompatTextView;

public class CircleTextView extends AppCompatTextView {
    protected CircleTextView() {
        super(null);
    }
}
