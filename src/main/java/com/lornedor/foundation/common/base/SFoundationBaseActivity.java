/*
 * Base activity that reacts to session errors and offers small UI helpers. In onCreate it
 * subscribes to the base view model's session-error LiveData. A FORCE_LOGOUT error runs the view
 * model's force-logout step, then restarts at the configured home activity in a cleared task,
 * passing a cause-specific message under KEY_SHOW_INFO_SNACKBAR. The other methods show queued
 * snackbars one after another, toggle the soft keyboard, block touches while loading and forward
 * analytics events.
 */
package com.lornedor.foundation.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lornedor.foundation.R;
import com.lornedor.foundation.SBSFoundation;
import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException;

import java.util.Queue;

public abstract class SFoundationBaseActivity extends BaseActivity {

    /**
     * Built when the class is first loaded, from the configured context's package name plus a
     * fixed suffix. ApplicationConfiguration must therefore hold a context before then, or
     * getContext() returns null and the initializer throws.
     */
    public static final String INTERNAL_BROADCAST_PERMISSION =  ApplicationConfiguration.getInstance().getContext().getPackageName().concat(".permission.INTERNAL_BROADCAST");

    /**
     * Static entry the dismissal callback uses to show the next queued snackbar on the given
     * activity.
     */
    static void dispatchNextSnackbar(SFoundationBaseActivity activity, Queue<Snackbar> list) {
        activity.showNextSnackbar(list);
    }

    /**
     * Takes the head of the queue, attaches a callback and shows it, so the queue must not be
     * empty, since poll() would return null. Each dismissal starts the next one, so a queue of
     * three appears one at a time in queue order.
     */
    private void showNextSnackbar(Queue<Snackbar> list) {
        list.poll().addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
            @Override
            public void onDismissed(Snackbar snackbar, int i) {
                super.onDismissed(snackbar, i);
                if (list.size() > 0) {
                    SFoundationBaseActivity.dispatchNextSnackbar(SFoundationBaseActivity.this, list);
                }
            }
        }).show();
    }

    /**
     * The session's manager: the base view model, which logs out (logout(owner)) and reports
     * session errors.
     */
    public SFoundationBaseViewModel getSessionManager() {
        return getBaseViewModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs in every subclass's onCreate, and the observer is bound to this activity's
        // lifecycle, so LiveData stops delivering once the activity is destroyed.
        observeSessionErrors();
    }

    private Observer<SBSFoundationException> createSessionErrorObserver(Class<? extends BaseActivity> loginActivity) {
        return exception -> handleSessionError(loginActivity, exception);
    }

    /**
     * Only FORCE_LOGOUT acts. The view model's force-logout step runs first, then loginActivity
     * starts in a fresh task that replaces this one. Any other action is only logged by name.
     */
    private void handleSessionError(Class<? extends BaseActivity> loginActivity, SBSFoundationException exception) {
        switch (exception.getAction()) {
            case FORCE_LOGOUT:
                getBaseViewModel().onForceLogout(this);

                Intent intent = new Intent(SFoundationBaseActivity.this, loginActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Each listed cause adds its own message under KEY_SHOW_INFO_SNACKBAR, while an
                // unlisted cause starts the activity with no extra.
                switch (exception.getForceLogoutCause()) {
                    case AUTHORIZATION_REVOKED:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_authorization_revoked));
                        break;
                    case CLIENT_DISABLED:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_client_disabled));
                        break;
                    case LIMIT_EXCEEDED:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_limit_exceeded));
                        break;
                    case USER_LOCKED:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_user_locked));
                        break;
                    case REFRESH_TOKEN_INVALID:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_refresh_token_invalid));
                        break;
                    case REFRESH_TOKEN_REVOKED:
                        intent.putExtra("KEY_SHOW_INFO_SNACKBAR",
                                getString(R.string.force_logout_refresh_token_revoked));
                        break;
                }
                startActivity(intent);
                break;
            default:
                SBSLogger.INSTANCE.debug("SFoundationBaseActivity", exception.getAction().name());
                break;
        }
    }

    public void observeSessionErrors() {
        getBaseViewModel().getSessionErrors();
        // Each call adds a new observer, so calling this again beyond onCreate makes every error
        // handled one more time. The class passed as the target is the configured home activity.
        getBaseViewModel().getSessionErrors().observe(this, this.createSessionErrorObserver(ApplicationConfiguration.getInstance().getHomeActivity()));
    }

    public void trackEvent(String eventName)
    {
        SBSFoundation.Companion.getInstance().trackEvent(eventName);
    }

    public void setKeyboardVisible(boolean visible, View view) {
        // The null check skips both show and hide when the service is missing.
        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            if (visible) {
                systemService.showSoftInput(view, 0);
            } else {
                systemService.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * While loading, FLAG_NOT_TOUCHABLE makes the window ignore touches and the bar shows. Passing
     * false hides the bar and clears the flag, so each true must be followed by a false to restore
     * input.
     */
    public void setLoading(ProgressBar progressBar, boolean loading) {
        if(loading) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
