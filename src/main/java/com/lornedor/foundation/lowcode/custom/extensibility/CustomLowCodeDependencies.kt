package com.lornedor.foundation.lowcode.custom.extensibility

/**
 * Both are nullable, so either extension may be left out.
 */
class CustomLowCodeDependencies(
	val actionProvider: CustomActionProvider?,
	val viewFactory: CustomViewFactory?,
)
