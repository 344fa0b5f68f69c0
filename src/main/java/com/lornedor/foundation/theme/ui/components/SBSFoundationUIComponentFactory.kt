/*
 * Declares an empty singleton object with no members or state.
 */
package com.lornedor.foundation.theme.ui.components

object SBSFoundationUIComponentFactory
