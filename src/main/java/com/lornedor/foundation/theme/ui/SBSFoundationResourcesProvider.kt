/*
 * Declares a resources provider interface that defines no members.
 */
package com.lornedor.foundation.theme.ui

interface SBSFoundationResourcesProvider
