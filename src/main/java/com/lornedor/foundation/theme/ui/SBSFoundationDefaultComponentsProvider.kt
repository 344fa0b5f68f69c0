/*
 * Implements the components provider interface with a class that adds no members.
 */
package com.lornedor.foundation.theme.ui

class SBSFoundationDefaultComponentsProvider : SBSFoundationComponentsProvider
