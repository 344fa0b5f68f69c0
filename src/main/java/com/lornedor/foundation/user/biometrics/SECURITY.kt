/*
 * Pairs each biometric kind, fingerprint or face, with a drawable resource for its icon.
 */
package com.lornedor.foundation.user.biometrics

import com.lornedor.foundation.R

enum class SECURITY(val iconRes: Int) {
    FINGERPRINT(R.drawable.h),
    FACE(R.drawable.g);
}
