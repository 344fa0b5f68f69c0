/*
 * Scans QR codes with the back camera, sends each decoded string to a view model for parsing, and
 * opens the payment screen when the parsed result reports a valid CRC. Camera permission is
 * checked first, and the CameraX preview and analysis use cases and the flashlight controls are
 * set up only once it is granted. Decoded text goes from the analyzer callback to parseQrString,
 * and results return through the observed LiveData, which navigates, shows an invalid-code dialog
 * or reports an error. After navigation, an error, or dismissal of the invalid-code dialog,
 * scanning is re-enabled on the analyzer after a delay.
 */
package com.lornedor.dbs.app.custom.qrcode.scanner.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.anbesabank.anbesaplus.R
import com.google.gson.Gson
import com.lornedor.components.atoms.SBSHeader
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.theme.HeaderConfig
import com.lornedor.components.theme.ThemeConfig
import com.lornedor.dbs.app.custom.qrcode.payment.ui.QRCodePaymentActivity
import com.lornedor.dbs.app.custom.qrcode.scanner.analyzer.QRCodeAnalyzer
import com.lornedor.dbs.app.custom.qrcode.scanner.api.QRCodeParserResponse
import com.lornedor.dbs.app.custom.qrcode.scanner.viewmodel.QRCodeScanViewModel
import com.lornedor.dbs.app.utils.getLocalizedString
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class QRCodeScanActivity : MainActivity() {

    /**
     * Set only after bindToLifecycle succeeds, so torch and flash-unit calls made through it do
     * nothing while it is still null.
     */
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private lateinit var qrCodeScanViewModel: QRCodeScanViewModel

    /**
     * Mirrors the last torch request: toggleFlashlight flips it, and onStop clears it.
     */
    private var flashOn = false
    /**
     * Marks that the user was sent to the app's system settings, so onResume re-checks the
     * permission once on return and then clears the flag.
     */
    private var awaitingSettings = false

    // Lazy UI refs
    private val previewView: PreviewView by lazy { findViewById(R.id.previewView) }
    private val flashlightLabel: SBSTextView by lazy { findViewById(R.id.tvFlashLight) }
    private val flashlightIcon: SBSImageView by lazy { findViewById(R.id.ivFlashlight) }
    private val screenHeader: SBSHeader by lazy { findViewById(R.id.toolbar) }
    private val scanBox: View by lazy { findViewById(R.id.scanBox) }
    private val flashlightLayout: ConstraintLayout by lazy { findViewById(R.id.layoutFlashlight) }
    private val progressIndicator: RelativeLayout by lazy { findViewById(R.id.progress_indicator) }

    /**
     * Holds the most recent parsed result delivered by the LiveData observer.
     */
    private var parsedResponse: QRCodeParserResponse? = null

    // QR analyzer with callback
    private val analyzer = QRCodeAnalyzer { qrData ->
        setProgressVisible(true)
        // The parse runs asynchronously, and its outcome arrives in observeViewModel, which hides
        // the progress indicator shown here.
        qrCodeScanViewModel.parseQrString(this@QRCodeScanActivity, qrData)
    }

    // Camera permission request
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            startCamera()
            setupFlashlightControls()
        } else {
            // A denial leads to a dialog that points the user to the system settings screen.
            showSettingsDialog()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_qrcode_scan)

        // Edge-to-edge drawing places content under the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(sb.left, sb.top, sb.right, sb.bottom)
            insets
        }

        // The view model must exist before observeViewModel and before any analyzer callback. The
        // camera's bind listener runs on the main executor, so it runs after onCreate has
        // returned.
        qrCodeScanViewModel = ViewModelProvider(this)[QRCodeScanViewModel::class.java]
        checkCameraPermission()
        setupScreenHeader()
        applyThemeColors()
        observeViewModel()
    }

    /**
     * Three cases: already granted starts the camera, a rationale is due shows the explanation
     * dialog, and otherwise the system permission request is launched.
     */
    private fun checkCameraPermission() {
        when {
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> {
                startCamera()
                setupFlashlightControls()
            }
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) -> {
                showPermissionRationale()
            }
            else -> permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            cameraProvider = providerFuture.get()
            val preview = Preview.Builder().build().apply {
                setSurfaceProvider(previewView.surfaceProvider)
            }
            // With KEEP_ONLY_LATEST, frames that arrive while the analyzer is still busy are
            // dropped. The analyzer runs on the main thread.
            val imageAnalysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build().apply {
                    setAnalyzer(ContextCompat.getMainExecutor(this@QRCodeScanActivity), analyzer)
                }
            val selector = CameraSelector.DEFAULT_BACK_CAMERA
            try {
                // Everything is unbound first, so a repeated call (for example after returning
                // from settings) does not leave earlier use cases bound to the lifecycle.
                cameraProvider?.unbindAll()
                camera = cameraProvider?.bindToLifecycle(
                    this,
                    selector,
                    preview,
                    imageAnalysis
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun setupFlashlightControls() {
        // The label starts with the "open" text, which matches flashOn being false.
        flashlightLabel.setText(getLocalizedString("open_flashlight_key", LowCodeController.PACKAGE.BANKING))
        flashlightLabel.setOnClickListener { toggleFlashlight() }
        flashlightIcon.setOnClickListener { toggleFlashlight() }
    }

    private fun toggleFlashlight() {
        when {
            // Comparing with true treats a null camera the same as a camera without a flash unit,
            // so the toast is shown instead of toggling.
            camera?.cameraInfo?.hasFlashUnit() != true -> {
                Toast.makeText(this, "Flash not available", Toast.LENGTH_SHORT).show()
            }
            else -> {
                flashOn = !flashOn
                camera?.cameraControl?.enableTorch(flashOn)
                updateFlashlightUi()
            }
        }
    }

    private fun updateFlashlightUi() {
        // While the torch is on, the label offers to close it and the off icon is shown; while it
        // is off, the reverse.
        val textKey = if (flashOn) "close_flashlight_key" else "open_flashlight_key"
        val iconRes = if (flashOn) R.drawable.baseline_flashlight_off_24
        else R.drawable.baseline_flashlight_on_24
        flashlightLabel.text = getLocalizedString(textKey, LowCodeController.PACKAGE.BANKING)
        flashlightIcon.setImageResource(iconRes)
    }

    private fun applyThemeColors() {
        // Uses the themed primary color when one is configured, and otherwise falls back to the
        // blue color resource.
        val color = ThemeConfig.primaryColor?.toInt()
            ?: ContextCompat.getColor(this, R.color.blue)
        scanBox.setBackgroundColor(color)
        flashlightLayout.setBackgroundColor(color)
    }

    private fun setupScreenHeader() = with(screenHeader) {
        setTitleText(getLocalizedString("header_qr_scan_key", LowCodeController.PACKAGE.BANKING))
        setNavigationIconByString("outline_arrow_back_24")
        HeaderConfig.textColor?.let { setSBSTitleColor(it.toInt()) }
        HeaderConfig.backgroundColor?.let {
            updateToolbarBackground(it.toInt(), SBSHeader.HeaderStyle.NORMAL)
        }
        // The back arrow goes through the back-press dispatcher, so any registered back callbacks
        // still apply.
        setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    /**
     * This dialog cannot be dismissed by tapping outside it. Allow launches the request again, and
     * cancel only shows a toast, so the camera stays off.
     */
    private fun showPermissionRationale() {
        AlertDialog.Builder(this).apply {
            setTitle(getLocalizedString("camera_permission_required_key", LowCodeController.PACKAGE.BANKING))
            setMessage(getLocalizedString("camera_rationale_permission", LowCodeController.PACKAGE.BANKING))
            setPositiveButton(getLocalizedString("allow_key", LowCodeController.PACKAGE.BANKING)) { dialog, _ ->
                dialog.dismiss()
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
            setNegativeButton(getLocalizedString("display_qr_cancel_button_key", LowCodeController.PACKAGE.BANKING)) { dialog, _ ->
                dialog.dismiss()
                Toast.makeText(this@QRCodeScanActivity, getLocalizedString("camera_permission_required_key", LowCodeController.PACKAGE.BANKING), Toast.LENGTH_SHORT).show()
            }
            setCancelable(false)
            show()
        }
    }

    private fun showSettingsDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(getLocalizedString("camera_permission_required_key", LowCodeController.PACKAGE.BANKING))
            setMessage(getLocalizedString("camera_permission_denied_key_open_settings", LowCodeController.PACKAGE.BANKING))
            setPositiveButton(getLocalizedString("open_settings_key", LowCodeController.PACKAGE.BANKING)) { dialog, _ ->
                dialog.dismiss()
                // The flag is set before leaving the activity, so the onResume that runs on return
                // knows to check the permission again.
                awaitingSettings = true
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    data = Uri.fromParts("package", packageName, null)
                })
            }
            setNegativeButton(getLocalizedString("display_qr_cancel_button_key", LowCodeController.PACKAGE.BANKING)) { dialog, _ ->
                dialog.dismiss()
                // Cancelling goes back to the rationale dialog, so the user moves between the two
                // dialogs until they allow the permission or open settings.
                showPermissionRationale()
            }
            setCancelable(false)
            show()
        }
    }

    private fun setProgressVisible(show: Boolean) {
        progressIndicator.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    private fun observeViewModel() {
        // The progress indicator is hidden for every emitted result, including statuses that the
        // when block ignores.
        qrCodeScanViewModel.getResultLiveData().observe(this, Observer { result ->
            setProgressVisible(false)
            when (result.status) {
                Resource.STATUS.LOADED_FROM_NETWORK, Resource.STATUS.LOADED_FROM_CACHE -> {
                    parsedResponse = result.data as QRCodeParserResponse?
                    handleParsedResponse(parsedResponse)
                }
                // The error is shown only when it is an SBSFoundationException. In every error
                // case, scanning still resumes after the delay.
                Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                    (result.error as? SBSFoundationException)?.let { exception ->
                        handleErrorStatus(result.status!!, exception, LowCodeController.PACKAGE.BANKING)
                    }
                    scheduleScanResume()
                }

                else -> { /* ignore */ }
            }
        })
    }

    private fun handleParsedResponse(parsedData: QRCodeParserResponse?) {
        // The comparison ignores case, so "TRUE" passes. A null response, or a null crcValid,
        // compares as false and leads to the invalid-code dialog.
        if (parsedData?.crcValid.equals("true", ignoreCase = true)) {
            startActivity(
                Intent(this, QRCodePaymentActivity::class.java)
                    .putExtra("QRCodeResult", Gson().toJson(parsedData?.parsedData))
            )
            // The resume is scheduled even though the payment screen is opening, so the analyzer
            // is re-enabled when the user comes back.
            scheduleScanResume()
        } else {
            // For an invalid code, scanning resumes only after the user presses OK, not when the
            // dialog appears.
            lifecycleScope.launch(Dispatchers.Main) {
                AlertDialog.Builder(this@QRCodeScanActivity).setTitle(getLocalizedString("invalid_qr_code_key", LowCodeController.PACKAGE.BANKING)).setPositiveButton(getLocalizedString("global_ok", LowCodeController.PACKAGE.BANKING)) { dialog, _ ->
                    scheduleScanResume()
                    dialog.dismiss()
                }.setCancelable(false).show()
            }
        }
    }

    private fun scheduleScanResume() {
        // The analyzer is re-enabled 1500 ms after this call, on the main thread.
        Handler(Looper.getMainLooper()).postDelayed({ analyzer.setScanEnabled(true) }, 1500)
    }

    override fun onResume() {
        super.onResume()
        // This runs only after the settings dialog sent the user away. Otherwise a resume does not
        // re-check the permission.
        if (awaitingSettings) {
            awaitingSettings = false
            checkCameraPermission()
        }
    }

    override fun onStop() {
        super.onStop()
        // Turning the torch off and resetting flashOn and the UI together keeps the label and icon
        // matching the real torch state when the activity returns.
        camera?.cameraControl?.enableTorch(false)
        flashOn = false
        updateFlashlightUi()
    }

    override fun onDestroy() {
        super.onDestroy()
        camera?.cameraControl?.enableTorch(false)
        // Unbinding releases the preview and analysis use cases bound in startCamera.
        cameraProvider?.unbindAll()
    }
}
