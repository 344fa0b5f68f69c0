/*
 * Marker interface implemented by HeaderModel; it declares no members.
 */
package com.lornedor.foundation.lowcode.view.header

interface HeaderViewModelFactory
