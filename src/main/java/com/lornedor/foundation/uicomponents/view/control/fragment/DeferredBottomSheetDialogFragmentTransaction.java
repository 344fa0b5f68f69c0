/*
 * Abstract deferred action bound to a bottom sheet dialog fragment, which subclasses carry out in
 * perform.
 */
package com.lornedor.foundation.uicomponents.view.control.fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class DeferredBottomSheetDialogFragmentTransaction {

	private BottomSheetDialogFragment fragment;


	public BottomSheetDialogFragment getFragment() {
		return fragment;
	}

	public abstract void perform();
}
