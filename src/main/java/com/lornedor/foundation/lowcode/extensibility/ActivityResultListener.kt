/*
 * Callback receiving an activity result's code and optional returned Intent.
 */
package com.lornedor.foundation.lowcode.extensibility

import android.content.Intent

interface ActivityResultListener {
    fun onActivityResult(resultCode: Int, data: Intent?)
}
