/*
 * Test-only sign-in screen that shows bottom sheet dialogs only while it is resumed.
 * showDeferredFragment shows a fragment at once if the activity is resumed and otherwise queues
 * it. The resumed flag is set in onResume and cleared in onPause, and onPostResume drains the
 * queue in insertion order.
 */
package com.lornedor.foundation.common.router.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lornedor.foundation.R;
import com.lornedor.foundation.uicomponents.view.control.fragment.DeferredBottomSheetDialogFragmentTransaction;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * This class is purely for test suite and should not be used in a production environment.
 */
public class MockSigninActivity extends AppCompatActivity {
    private boolean resumed;

    /**
     * Holds either BottomSheetDialogFragment objects, which are shown directly, or
     * DeferredBottomSheetDialogFragmentTransaction objects, whose perform is called; any other
     * object fails the cast in onPostResume.
     */
    private Queue pendingTransactions = new ArrayDeque();

    static void showDeferredFragment(MockSigninActivity activity, BottomSheetDialogFragment fragment) {
        if (activity.resumed) {
            activity.showDialog(fragment);
        } else {
            activity.pendingTransactions.add(fragment);
        }
    }

    private void showDialog(BottomSheetDialogFragment dialog) {
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fscreens_mock_signin);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onPostResume runs after the activity's fragments have resumed, so queued dialogs are
        // shown only once fragment transactions are allowed again.
        while (!pendingTransactions.isEmpty()) {
            Object pending = pendingTransactions.remove();
            if (pending instanceof BottomSheetDialogFragment) {
                showDialog((BottomSheetDialogFragment) pending);
            } else {
                ((DeferredBottomSheetDialogFragmentTransaction) pending).perform();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }
}
