package com.lornedor.banking.core.banking.cards.controller

import com.lornedor.banking.core.banking.accounts.controller.BankingDetailsDataProvider
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory

/**
 *  Data provider used in card linked account management form.
 */
class CardLinkedAccountDataProvider(
		override val objectDataProvider: ObjectDataProvider?,
		override val iconClicked: ((Any?) -> Any?)?,
		override val bottomLabelClicked: (() -> Any?)?,
		override val detailListException: Exception? = null,
		override val itemClicked: ((Any?) -> Any?)? = null
) : BankingDetailsDataProvider, ViewModelFactory.ScreenDataProvider {
}
