package com.lornedor.onboarding.domain.usecases

import java.util.HashMap

/**
 * offerOrder is a star-projected HashMap, so its keys and values read back only as Any?.
 */
class GetOffersUseCaseRequestValue(
    val offerOrder: HashMap<*, *>,
    val locale: String
)
