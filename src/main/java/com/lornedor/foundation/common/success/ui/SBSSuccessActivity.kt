/*
 * Shows a success screen built from low-code content. onCreate reads an SBSSuccessModel from the
 * intent extras, and loadContent fetches the screen on the lifecycle coroutine scope using the
 * model's default screen and identifier. renderScreen then builds views through the view model
 * factory into the top and bottom areas. Button actions come back through
 * SuccessScreenDataProvider to handleScreenAction, which closes the activity.
 */
package com.lornedor.foundation.common.success.ui

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.coroutineScope
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.success.controller.SuccessScreenDataProvider
import com.lornedor.foundation.data.network.entity.common.success.SBSSuccessModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SBSSuccessActivity : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent has no extras, or the extra is missing or not an SBSSuccessModel, nothing
        // is loaded.
        intent.extras?.let {
            val successInfo = intent.getSerializableExtra("success_info") as? SBSSuccessModel
            loadContent(successInfo)
        }
    }

    /**
     * Only "done" is handled and any other action identifier is ignored; the result is set to OK
     * only for the send_message_success screen, and other screens finish with no result set.
     */
    private fun handleScreenAction(action: String, screenIdentifier: String) {
        when (action) {
            "done" -> {
                if (screenIdentifier == "send_message_success") {
                    setResult(Activity.RESULT_OK)
                }
                finishAfterTransition()
            }
        }
    }

    private fun renderScreen(screen: SBSScreenViewDTO?, screenIdentifier: String) {
        setLoadingVisible(false)
        val dataProvider = SuccessScreenDataProvider(
            { identifier -> handleScreenAction(identifier, screenIdentifier) },
            LowCodeController.PACKAGE.FOUNDATION,
            null
        )
        val factory =
            SBSFoundationViewModelFactory(this, dataProvider, LowCodeController.PACKAGE.FOUNDATION)
        // When the screen has contents, the blur container is emptied before the new top views are
        // added.
        screen?.contents?.also { topView ->
            blurContainer?.removeAllViews()
            val artifacts = factory.createViews(topView)
            for (v in artifacts) {
                addTopView(v)
            }
        }
        screen?.bottomElements?.also { bottomView ->
            bottomLayout?.removeAllViews()
            val bottomArtifacts = factory.createViews(bottomView)
            // A spacer view follows every bottom view, including the last one.
            for (v in bottomArtifacts) {
                addBottomView(v)
                addBottomView(createSpace())
            }
        }
        setLoadingVisible(false)
    }

    private fun loadContent(successInfo: SBSSuccessModel?) {
        successInfo?.let { value ->
            hideAppBar()
            lifecycle.coroutineScope.launch {
                setLoadingVisible(true)
                val screen = async {
                    FoundationLowCodeHelper.loadLowCodeScreen(
                        value.defaultScreen,
                        value.screenIdentifier, this@SBSSuccessActivity
                    )
                }.await()
                renderScreen(screen, value.screenIdentifier)
            }
        }
    }

    companion object
}
