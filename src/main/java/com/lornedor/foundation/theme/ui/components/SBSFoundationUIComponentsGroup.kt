/*
 * An abstract subclass of the UI component base that adds no members.
 */
package com.lornedor.foundation.theme.ui.components

abstract class SBSFoundationUIComponentsGroup : SBSFoundationUIComponent()
