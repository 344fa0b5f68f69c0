/*
 * Carries the one link returned for an executed required action.
 */
package com.lornedor.foundation.data.network.entity.auth

import com.google.gson.annotations.SerializedName

data class ExecuteRequiredActionResponse(@field:SerializedName("link") var link: String)
