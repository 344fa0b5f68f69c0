/*
 * Hidden entry to the environment picker. Once enabled, attachTapListener counts taps on the
 * activity's blur container. Four taps, each within two seconds of the previous one, open a
 * numeric password dialog. A correct entry shows ChangeEnvironmentView in a bottom sheet. The tap
 * count and handler are process-wide singleton state, and enabled must be true before
 * attachTapListener is called. registerConfig simply forwards to NamespaceConfiguration.
 */
package com.lornedor.foundation.common.configuration.changeenvironment

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.R
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.foundation.uicomponents.view.extensions.createCustomDialog
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object ManageNamespace {
    /**
     * Read only inside attachTapListener; changing it later neither adds nor removes a listener
     * already set.
     */
    var enabled = false
    private var tapCount = 0
    /**
     * The main-looper handler runs resetTask on the UI thread, the same thread as the click
     * listener that changes tapCount.
     */
    private val handler = Handler(Looper.getMainLooper())
	// the password is today's date as "ddMM"
    private fun getExpectedPassword(): String {
        val formatter = DateTimeFormatter.ofPattern("ddMM")
        // LocalDate.now() uses the device's default time zone, so the value follows local day and
        // month.
        return LocalDate.now().format(formatter)
    }

    private val resetTask = Runnable { tapCount = 0 }

    fun registerConfig(config: NamespaceConfig) {
        NamespaceConfiguration.register(config)
    }

    private var syncCoordinator: EnvironmentSyncCoordinator? = null

    /**
     * Replaces any previous coordinator; passing null clears it.
     */
    fun registerSyncCoordinator(listener: EnvironmentSyncCoordinator?) {
        syncCoordinator = listener
    }

    private fun showPasswordPrompt(activity: LandingPageActivity) {
        val passwordInput =
            EditText(activity, null).apply {
                hint = context.getString(R.string.password_hint)
                inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            }

        // The entry is trimmed, and the expected value is computed when Confirm is pressed, not
        // when the dialog opens.
        val positiveButtonListener: (DialogInterface) -> Unit = { _ ->
            if (
                passwordInput.text
                    .toString()
                    .trim()
                    .equals(getExpectedPassword())
            ) {
                // A new ChangeEnvironmentView is built on each success, so the list is reloaded
                // every time.
                SBSBottomSheetFragment().showWithContent(
                    ChangeEnvironmentView(activity, null),
                    activity.supportFragmentManager,
                    ChangeEnvironmentView.TAG
                )
            } else {
                Toast.makeText(
                    activity,
                    activity.getString(R.string.wrong_password),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        activity.createCustomDialog(
            R.string.change_environment_title,
            false,
            R.string.confirm,
            positiveButtonListener,
            R.string.cancel,
            null,
            passwordInput
        )
    }

    /**
     * Example: taps 1 to 3, each under two seconds apart, keep restarting the timer; tap 4 zeroes
     * the count and opens the prompt. A two-second pause after any tap resets the count to 0.
     */
    private fun registerTap(activity: LandingPageActivity) {
        tapCount++
        if (tapCount == 4) {
            tapCount = 0
            showPasswordPrompt(activity)
        }
        // Removing first keeps only one pending reset, so the two seconds count from the latest
        // tap.
        handler.removeCallbacks(resetTask)
        handler.postDelayed(resetTask, 2000)
    }

    private fun onViewClicked(activity: LandingPageActivity, view: View) {
        registerTap(activity)
    }

    fun attachTapListener(activity: LandingPageActivity) {
        if (enabled) {
            // With a null blurContainer, no listener is set; otherwise it replaces any click
            // listener already on that view.
            activity.blurContainer?.setOnClickListener { view ->
                onViewClicked(activity, view)
            }
        }
    }
}
