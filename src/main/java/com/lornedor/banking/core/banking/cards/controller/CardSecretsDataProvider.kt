package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 * Implementation of data provider used to display card secrets
 */
class CardSecretsDataProvider(
		override val objectDataProvider: ObjectDataProvider?,
		override val iconClicked: ((Any?) -> Any?)?,
		override val bottomLabelClicked: (() -> Any?)?,
		override val detailListException: Exception? = null,
		override val itemClicked: ((Any?) -> Any?)? = null
) : BankingDetailsDataProvider, ViewModelFactory.ScreenDataProvider {
}
