/*
 * Answers low-code lookups for a user's first and last name, returning an empty string for other
 * keys.
 */
package com.lornedor.foundation.sme.managerole.data.controller

import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider

class UserDataObjectProvider(private val user: CustomerUsers.User) : ObjectDataProvider {


    override fun getValue(key: String) = when (key) {
        "users.first_name" -> user.firstName
        "users.last_name" -> user.lastName
        else -> ""
    }

}
