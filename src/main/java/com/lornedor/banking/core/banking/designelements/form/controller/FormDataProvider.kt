/*
 * Form data hooks with no-op defaults: the getters return null and setOptions ignores its input.
 */
package com.lornedor.banking.core.banking.designelements.form.controller

interface FormDataProvider {

    fun getOptions(): List<Any>? = null

    fun getSelectedValue(): String? = null

    fun setOptions(arrayList: ArrayList<out Any>){}
}
