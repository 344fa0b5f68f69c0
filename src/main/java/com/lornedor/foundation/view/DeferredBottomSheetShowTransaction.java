/*
 * Bottom-sheet transaction tied to one SBSAppActivity: perform passes this transaction's fragment
 * to the activity's static helper, which shows it there.
 */
package com.lornedor.foundation.view;

import com.lornedor.foundation.uicomponents.view.control.fragment.DeferredBottomSheetDialogFragmentTransaction;

class DeferredBottomSheetShowTransaction extends DeferredBottomSheetDialogFragmentTransaction {
    SBSAppActivity activity;

    DeferredBottomSheetShowTransaction(SBSAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void perform() {
        SBSAppActivity.showDeferredBottomSheet(this.activity, getFragment());
    }
}
