/*
 * Declares an empty singleton object with no members and no behavior.
 */
package com.lornedor.foundation.common.utils

object ApplicationSubDirectory
