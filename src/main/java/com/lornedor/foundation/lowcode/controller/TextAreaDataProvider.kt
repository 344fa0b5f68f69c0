/*
 * Base for form providers behind a text area: subclasses must build the character-count text, and
 * may report attribute states.
 */
package com.lornedor.foundation.lowcode.controller

import com.lornedor.foundation.lowcode.view.form.SBSFormScreenDataProvider

abstract class TextAreaDataProvider : SBSFormScreenDataProvider() {
	/**
	 * Returns null for every attribute unless a subclass overrides it.
	 */
	open fun getAttributeState(attribute: String): Boolean? = null

	/**
	 * Returns character count information text
	 */
	abstract fun getCharacterCountText(currentCharacterCount: Int): String?
}
