/*
 * Holds a currency's display name and code as two read-only strings.
 */
package com.lornedor.foundation.theme.ui.models

class Currency (val name: String, val code: String)
