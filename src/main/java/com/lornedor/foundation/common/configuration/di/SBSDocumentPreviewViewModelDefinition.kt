package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.lowcode.view.uploadfile.ui.preview.SBSDocumentPreviewViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for SBSDocumentPreviewViewModel class
 *
 * Creates a [SBSDocumentPreviewViewModel] instance for the view model definition.
 */
internal object SBSDocumentPreviewViewModelDefinition : (Scope, ParametersHolder) -> SBSDocumentPreviewViewModel {
    /**
     * No dependencies are resolved and params are unused, so every request receives a brand-new
     * preview view model.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): SBSDocumentPreviewViewModel {
        return SBSDocumentPreviewViewModel()
    }
}
