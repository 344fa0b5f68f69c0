/*
 * Holds the text, optional panel type and button label for an account card's information panel.
 */
package com.lornedor.banking.application.banking.account.view.homecard

import com.lornedor.components.molecules.SBSInformationPanel

data class AccountCardInfoPanelModel(
    val infoPanelText: String, val panelType: SBSInformationPanel.PanelType?, val buttonText: String
)
