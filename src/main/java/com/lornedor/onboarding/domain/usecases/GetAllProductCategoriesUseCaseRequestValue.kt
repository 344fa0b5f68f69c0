/*
 * Inputs for the product category request; of these, only accountId may be null.
 */
package com.lornedor.onboarding.domain.usecases

class GetAllProductCategoriesUseCaseRequestValue(
    val accountId: String?,
    val tag: String,
    val uuid: String
)
