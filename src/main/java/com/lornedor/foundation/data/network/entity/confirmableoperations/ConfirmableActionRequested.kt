/*
 * Serializable holder pairing a confirmation method with an id, both mutable and nullable.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import java.io.Serializable

class ConfirmableActionRequested(var method: ConfirmableMethod?, var id: String?) : Serializable
