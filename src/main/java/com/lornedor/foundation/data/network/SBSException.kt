package com.lornedor.foundation.data.network

import com.lornedor.foundation.data.network.entity.error.SBSFoundationException

/**
 * The exception a failed request reports.
 */
typealias SBSException = SBSFoundationException
