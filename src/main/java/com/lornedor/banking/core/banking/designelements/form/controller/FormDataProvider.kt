package com.lornedor.banking.core.banking.designelements.form.controller

interface FormDataProvider {

    val options : List<Any>

    val selectedValue: String

    /**
     * The default body ignores the list, so implementers must override it to keep options.
     */
    fun setOptions(arrayList: ArrayList<out Any>){}
}
