/*
 * Each constant pairs a raw resource id with a string key, and getScreen returns that pair
 * unchanged, resource first and key second.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.onboarding.R

enum class ScreenMapping(private val screen: Pair<Int, String>) {
	EXISTING_CUSTOMER_NOT_FOUND_ERROR(Pair(R.raw.existing_customer_not_found_error, "error_existing_customer_info_retry")),
	EXISTING_CUSTOMER_BLOCKED_ERROR(Pair(R.raw.existing_customer_blocked_error, "error_existing_customer_info_blocked")),
	KYC_UPDATE_IN_PROGRESS_INFO(Pair(R.raw.kyc_update_in_progress_info, "kyc_update_in_progress")),
	KYC_PENDING_APPROVAL( Pair(R.raw.kyc_pending_approval, "kyc_pending_approval")),
	PRODUCT_REVIEW_PENDING(Pair(R.raw.product_review_pending, "subscription_already_requested"));

	/**
	 * Callers read the resource id through first and the key through second.
	 */
	fun getScreen(): Pair<Int, String> = screen
}
