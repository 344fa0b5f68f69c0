/*
 * Empty class with no properties, so its instances carry no data.
 */
package com.lornedor.foundation.data.network.entity.auth

class UserCredentials
