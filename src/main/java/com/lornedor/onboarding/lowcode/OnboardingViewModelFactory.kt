package com.lornedor.onboarding.lowcode

import android.content.Context
import android.view.View
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory

class OnboardingViewModelFactory(
    context: Context,
    screenDataProvider: OnboardingDataProvider
) : SBSFoundationViewModelFactory(
    context,
    screenDataProvider,
    LowCodeController.PACKAGE.ONBOARDING
) {
    /**
     * Create all views from a list of DTOs.
     * @param dtos The list of SBSDesignElementDTO objects
     * @return A list of Views
     */
    override fun createViews(dtos: List<SBSDesignElementDTO>): List<View> {
        val viewList = mutableListOf<View>()
        // Elements for which createView returns null are skipped. The result keeps the order of
        // dtos but can be shorter, so its indices need not match the DTO list.
        dtos.forEach { dto ->
            createView(dto)?.let { view -> viewList.add(view) }
        }
        return viewList
    }
}
