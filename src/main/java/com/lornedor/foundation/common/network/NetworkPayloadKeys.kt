/*
 * Declares NetworkPayloadKeys as a singleton object with no members.
 */
package com.lornedor.foundation.common.network

object NetworkPayloadKeys
