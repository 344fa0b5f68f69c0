/*
 * Error screen provider: key resolution from DataProvider without a model, plus an action.
 */
package com.lornedor.foundation.lowcode.controller

internal class ErrorDataProvider(
    override val action: ActionCallback,
    packageType: LowCodeController.PACKAGE
) : DataProvider(packageType), ActionScreenDataProvider
