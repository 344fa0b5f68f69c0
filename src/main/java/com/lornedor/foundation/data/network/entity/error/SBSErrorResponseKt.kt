/*
 * Null-safe feedback lookup by index, and a check of the first feedback's code against
 * SB_FD_MAX_DEVICES_USER.
 */
@file:JvmName("SBSErrorResponseKt")

package com.lornedor.foundation.data.network.entity.error

fun SBSErrorResponse.getFeedbackAt(position: Int) = feedbacks.getOrNull(position)

fun SBSErrorResponse.hasMaxDevicesUserFeedback(): Boolean = feedbacks.firstOrNull()?.code == "SB_FD_MAX_DEVICES_USER"
