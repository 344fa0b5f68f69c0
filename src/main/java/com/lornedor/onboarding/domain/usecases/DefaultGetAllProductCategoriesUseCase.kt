/*
 * Loads all product categories for an account by unpacking the request value into the repository
 * call.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetAllProductCategoriesUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetAllProductCategoriesUseCase {

    /**
     * The repository receives the account id, the tag, the uuid and then the token, and no
     * workflow code is passed.
     */
    override suspend fun getAllProductCategories(
        token: String,
        requestValueProduct: GetAllProductCategoriesUseCaseRequestValue
    ) = sbsOnboardingRepository.getProductCategories(
        requestValueProduct.accountId,
        requestValueProduct.tag,
        requestValueProduct.uuid,
        token
    )

}
