/*
 * Identifies a product by uid, together with the locale for the request.
 */
package com.lornedor.onboarding.domain.usecases

class GetProductUseCaseRequestValue(val productUid: String, val locale: String)
