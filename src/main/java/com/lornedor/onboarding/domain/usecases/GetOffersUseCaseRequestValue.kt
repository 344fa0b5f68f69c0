package com.lornedor.onboarding.domain.usecases

import java.util.HashMap

/**
 * offerOrder maps sort positions to offer uids.
 */
class GetOffersUseCaseRequestValue(
    val offerOrder: HashMap<String, String>,
    val locale: String
)
