/*
 * Base activity that wires screen security, theming, network loss and account locking into the
 * lifecycle. onCreate blocks screen capture when it is not allowed, observes the account-lock
 * status and the network monitor, and paints the content background. onStart registers the
 * account-lock receiver and onStop unregisters it. A locked status leads to the account-locked
 * screen and finishes this activity, while lost network opens the error activity. Queued
 * bottom-sheet transactions are run in onPostResume.
 */
package com.lornedor.foundation.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lornedor.components.theme.ThemeConfig;
import com.lornedor.foundation.common.base.SBSErrorActivity;
import com.lornedor.foundation.common.base.SFoundationBaseActivity;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.data.network.AccountLockedReceiver;
import com.lornedor.foundation.data.network.NetworkMonitor;
import com.lornedor.foundation.lowcode.controller.LowCodeController;
import com.lornedor.foundation.uicomponents.view.control.fragment.DeferredBottomSheetDialogFragmentTransaction;

import java.util.ArrayDeque;
import java.util.Queue;

import kotlin.Pair;

public abstract class SBSAppActivity extends SFoundationBaseActivity {

    private boolean resumed;

    private AccountLockedReceiver accountLockedReceiver = new com.lornedor.foundation.data.network.AccountLockedReceiver();

    /**
     * FIFO queue of deferred sheet transactions, each removed and performed in insertion order by
     * onPostResume.
     */
    private Queue<DeferredBottomSheetDialogFragmentTransaction> pendingFragments = new ArrayDeque<>();

    private boolean stateFlag = false;

    // Lets deferred transactions show a bottom sheet on the given activity.
    static void showDeferredBottomSheet(SBSAppActivity activity, BottomSheetDialogFragment fragment) {
        // Static and package-private so the transaction class in this package can reach the
        // private showBottomSheet.
        activity.showBottomSheet(fragment);
    }

    private void onAccountStatusChanged(com.lornedor.foundation.data.network.AccountLockedReceiver.AccountStatus value) {
        // The constant comes first, so a null status counts as not locked instead of throwing.
        if (AccountLockedReceiver.AccountStatus.LOCKED.equals(value)) {
            getBaseViewModel().onAccountLocked(this);
            startActivity(com.lornedor.foundation.common.configuration.ApplicationConfiguration.getInstance().getRouter().getAccountLockedIntent(this, null));
            // The view model is told first, then the router's account-locked screen opens, and
            // this activity is finished so back cannot return to it.
            finish();
        }
    }

    private void onNetworkStatusChanged(Boolean aBoolean) {
        // Only false opens the error screen; true does nothing here.
        if (!aBoolean)
            showErrorActivity(LowCodeController.PACKAGE.FOUNDATION);
    }

    protected void observeAccountStatus() {
        accountLockedReceiver.getAccountStatus().observe(this, this::onAccountStatusChanged);
    }

    public void setContentBackground(@ColorInt int color) {
        findViewById(android.R.id.content).setBackgroundColor(color);
    }

    protected void showErrorActivity(LowCodeController.PACKAGE packageName) {
        // Keeps the error screen from opening another copy of itself.
        if (this instanceof SBSErrorActivity)
            return;
        final SBSErrorActivity.SBSErrorModel error = new SBSErrorActivity.SBSErrorModel();
        error.setPackageName(packageName);
        error.setSbsErrorScreen(new Pair<>(com.lornedor.foundation.R.raw.internet_unavailable, "error_internet_unavailable"));
        Intent intent = new Intent(this, SBSErrorActivity.class);
        intent.putExtra("error_data", error);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and recordings unless the security
        // detector allows capture.
        if (!com.lornedor.foundation.common.configuration.ApplicationConfiguration.getInstance().getSecurityDetector().isScreenCaptureAllowed()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        observeAccountStatus();

        setContentBackground(ThemeConfig.INSTANCE.getStatusBarColor());

        NetworkMonitor.instance.observe(this, this::onNetworkStatusChanged);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Empties the whole queue, running each transaction only after fragments have resumed.
        while (!pendingFragments.isEmpty()) {
            pendingFragments.remove().perform();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Not exported, and senders must hold INTERNAL_BROADCAST_PERMISSION.
        ContextCompat.registerReceiver(this, accountLockedReceiver, new IntentFilter("ACCOUNT_LOCKED_ACTION"), INTERNAL_BROADCAST_PERMISSION, null, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onStop() {
        if (accountLockedReceiver != null)
            unregisterReceiver(accountLockedReceiver);
        super.onStop();
    }

    private void showBottomSheet(BottomSheetDialogFragment fragment) {
        // The fragment's simple class name is its tag, so sheets of the same class share a tag.
        fragment.show(getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }
}
