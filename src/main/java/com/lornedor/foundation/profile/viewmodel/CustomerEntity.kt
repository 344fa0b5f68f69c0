/*
 * Holds a customer's profile fields, any of which may be null.
 */
package com.lornedor.foundation.profile.viewmodel

data class CustomerEntity(
    val name : String?,
    val address : String?,
    val zipcode : String?,
    val country : String?,
    val mobile : String?,
    val email : String?,
    val dob : String?,
)
