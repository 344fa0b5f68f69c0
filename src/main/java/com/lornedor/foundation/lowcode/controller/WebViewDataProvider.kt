package com.lornedor.foundation.lowcode.controller

/**
 * This interface contains specific configuration elements for WebView context.
 */
interface WebViewDataProvider {
	/**
	 * Content and its dynamic contents, if any.
	 */
	val content: Pair<String, HashMap<String, List<String>>?>?
		get() = null

	/**
	 * content URL, ie, external content or screen callback path.
	 */
	val contentUrl: String?

	/**
	 * Headers for the content.
	 */
	val headers: HashMap<String, String>?

	/**
	 * If the content is ready to be displayed or not.
	 */
	val contentEnabled: Boolean
		get() = false
}
