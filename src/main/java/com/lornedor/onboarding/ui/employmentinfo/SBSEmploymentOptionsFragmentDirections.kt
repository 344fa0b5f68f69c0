/*
 * An empty class with only a bare companion object.
 */
package com.lornedor.onboarding.ui.employmentinfo

class SBSEmploymentOptionsFragmentDirections {
    companion object
}
