/*
 * Declares a light link button that only supplies its layout; it holds no value, ignores setValue
 * and shows no error.
 */
package com.lornedor.foundation.theme.ui.components

import com.lornedor.foundation.R

class SBSFoundationLightLinkButton: SBSFoundationUIComponent(){
    override fun setValue(value: Any?){

    }

    override fun getValue(): Any? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.sbs_foundation_light_link_button

    override fun setError(error: String?){

    }


}
