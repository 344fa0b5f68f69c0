/*
 * An IOException whose message is always a fixed access-denied text.
 */
package com.lornedor.foundation.common.network

import java.io.IOException

class UnauthorizedException : IOException() {

    override val message: String
        get() = "Unauthorized: Access Denied"
}
