/*
 * A fixed set of operation states, Serializable so values can travel inside serialized objects.
 */
package com.lornedor.foundation.data.network.entity.confirmableoperations

import java.io.Serializable

enum class State : Serializable {
    COMPLETED,
    CONFIRMED,
    EXEMPTED,
    EXPIRED,
    CREATED,
    FAILED,
    REJECTED
}
