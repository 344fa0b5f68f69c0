package com.lornedor.foundation.data.network.entity.customer

import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO

/**
 * A profile the signed-in user may act for, as the access-profiles endpoint lists them.
 */
typealias AccessProfile = FoundationConfigurationDTO.AccessProfile
