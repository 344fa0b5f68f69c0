/*
 * Pairs an SBSFoundationException with the LowCodeController.PACKAGE it belongs to, as a
 * Serializable value.
 */
package com.lornedor.foundation.data.network.entity.error

import com.lornedor.foundation.lowcode.controller.LowCodeController
import java.io.Serializable

data class ErrorModel(
    val exception: SBSFoundationException,
    val packageName: LowCodeController.PACKAGE
) : Serializable
