/*
 * Serializable pair of a default screen number and a screen identifier.
 */
package com.lornedor.foundation.data.network.entity.common.success

import java.io.Serializable

data class SBSSuccessModel(val defaultScreen: Int, val screenIdentifier: String): Serializable
