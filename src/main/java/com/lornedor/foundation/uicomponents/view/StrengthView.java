/*
 * Compound view that inflates layout P into itself and keeps ten child views of that layout in a
 * SparseArray under the keys 1 to 10. The constructor must inflate first and create the array
 * before binding, because bindViews searches the inflated tree and writes into views. A child id
 * that is missing from the layout is stored as a null entry under its key.
 */
package com.lornedor.foundation.uicomponents.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.lornedor.foundation.R;

public class StrengthView extends LinearLayout {

    private SparseArray views;

    public StrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = inflate(context, R.layout.P, this);
        views = new SparseArray(10);
        bindViews(v);
    }

    private void bindViews(View v) {
        views.put(1, v.findViewById(R.id.f0));
        views.put(2, v.findViewById(R.id.h0));
        views.put(3, v.findViewById(R.id.i0));
        views.put(4, v.findViewById(R.id.j0));
        views.put(5, v.findViewById(R.id.k0));
        views.put(6, v.findViewById(R.id.l0));
        views.put(7, v.findViewById(R.id.m0));
        views.put(8, v.findViewById(R.id.n0));
        views.put(9, v.findViewById(R.id.o0));
        // Key 10 holds g0, so lookups must go by this table rather than by id letter order.
        views.put(10, v.findViewById(R.id.g0));
    }
}
