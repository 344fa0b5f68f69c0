package com.lornedor.foundation.common.router.view;

import com.lornedor.foundation.uicomponents.view.control.fragment.DeferredBottomSheetDialogFragmentTransaction;

/**
 * Deferred transaction that shows its fragment on the mock sign-in activity.
 */
class DeferredShowTransaction extends DeferredBottomSheetDialogFragmentTransaction {
    MockSigninActivity activity;

    @Override
    public void perform() {
        MockSigninActivity.showDeferredFragment(activity, getFragment());
    }

}
