/*
 * Declares a theme class that has no members of its own.
 */
package com.lornedor.foundation.theme

class SBSFoundationTheme
