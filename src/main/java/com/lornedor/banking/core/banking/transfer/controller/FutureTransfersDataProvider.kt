/*
 * Turns a list of future payments into screen rows and info-panel events. buildRows maps each
 * payment to a RowDetail holding the payee name, a reformatted schedule date and a formatted
 * amount. updateTransfers pushes those rows and the panel's visibility into LiveData, which the
 * screen reads through rowDetailLiveData and getPanelData. Chip events record lastAction, which
 * chooses both the schedule date used in the rows and the action text appended to the info text,
 * so the chip must be recorded before rows or text are rebuilt. getInfoText keeps the base text so
 * that refreshInfoPanel can rebuild the label later.
 */
package com.lornedor.banking.core.banking.transfer.controller

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.banking.transfer.viewmodel.FutureTransfersAction
import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsAmount
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.common.utils.parseDate
import com.lornedor.foundation.common.utils.safeFormat
import com.lornedor.foundation.lowcode.controller.ChipGroupModelDataProvider
import com.lornedor.foundation.lowcode.controller.InfoPanelDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.informationpanel.InfoPanelEvents
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.common.utils.parseDate
import com.lornedor.foundation.common.utils.safeFormat
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import java.text.SimpleDateFormat
import java.util.Locale

class FutureTransfersDataProvider(futureTransfersList: List<GetPaymentsResponse>,
                                  override val onItemTapped: ((RowDetail, Int) -> Unit)?,
                                  private val onChipClicked: ((String, Int) -> Unit)?,
                                  private val defaultSelectedItem: ((String, Int) -> Unit)?) :
    FutureTransfersScreenDataProvider,
    ViewModelFactory.ScreenDataProvider,
    RowDetailDataProvider,
    InfoPanelDataProvider,
    ChipGroupModelDataProvider {

    /**
     * Assigning this directly pushes nothing to rowsLiveData or infoPanelLiveData; only
     * updateTransfers does both.
     */
    var futureTransfers: List<GetPaymentsResponse> = futureTransfersList
    /**
     * Set by both selectChip and deselectChip. While it is null, rows use firstExecutionDate.
     */
    private var lastAction: String? = null
    /**
     * Holds the base text from the last getInfoText call, kept without the action suffix.
     */
    private var infoText: String? = null
    /**
     * The rows hold no value (row lists observe non-null lists) and the panel holds null until
     * updateTransfers first runs.
     */
    private var rowsLiveData: MutableLiveData<List<RowDetail>?>? = MutableLiveData()
    private var infoPanelLiveData: MutableLiveData<InfoPanelEvents?>? = MutableLiveData(null)

    private fun toAmount(paymentsAmount: PaymentsAmount): Amount {
        return Amount.Builder().setAmount(paymentsAmount.value).setCurrency(paymentsAmount.currency).build()
    }

    /**
     * Reads a year-month-day string and rewrites it as weekday, day, abbreviated month and year in
     * the device locale. Null input returns null without parsing. The formatters are built on each
     * call, so no SimpleDateFormat instance is shared between calls.
     */
    private fun formatDate(paymentsDate: String?): String? {
        return paymentsDate?.let {
            val parseDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val formattedDateOut = SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault())
            formattedDateOut.safeFormat(parseDate.parseDate(it))
        }
    }

    /**
     * The action text is appended directly, with no separator. If findByAction gives null or the
     * action is null, the base text is returned unchanged.
     */
    private fun appendActionText(infoText: String): String {
        return infoText + FutureTransfersAction.findByAction(lastAction)?.action.orEmpty()
    }

    /**
     * Both writes use setValue, which LiveData allows only on the main thread. The panel becomes
     * visible exactly when the new list is empty, and it is updated before the rows.
     */
    fun updateTransfers(futureTransfersList: List<GetPaymentsResponse>) {
        futureTransfers = futureTransfersList
        val rowDetails = buildRows()

        infoPanelLiveData?.value = InfoPanelEvents.Visibility(rowDetails.isEmpty())
        rowsLiveData?.value = rowDetails
    }

    /**
     * Produces one row per transfer, in list order. The ArrayList result matters because
     * rowDetailLiveData exposes the stored list as an ArrayList.
     */
    private fun buildRows() : ArrayList<RowDetail> {
        return futureTransfers.map { futureTransfer ->
            RowDetail().apply {
                // The comparison below matches only when lastAction is exactly "recurring", the
                // lowercase form of the literal.
                footer = futureTransfer.payee.name
                // Recurring transfers show their next payment date
                unit = formatDate(
                    if (lastAction == "RECURRING".lowercase()) futureTransfer.schedule.nextExecutionDate
                    else futureTransfer.schedule.firstExecutionDate
                )
                tooltip = toAmount(futureTransfer.amount).formatAmount(true)
            }
        }.toCollection(ArrayList())
    }

    private fun setLastAction(action: String) {
        lastAction = action
    }

    /**
     * The stored value is typed List<RowDetail>?, but updateTransfers only ever stores the
     * ArrayList from buildRows, and this unchecked cast lets it be returned under the interface's
     * ArrayList type.
     */
    @Suppress("UNCHECKED_CAST")
    override val rowDetailLiveData: LiveData<ArrayList<RowDetail>>?
        get() = rowsLiveData as LiveData<ArrayList<RowDetail>>?

    override fun selectChip(action: String, index: Int) {
        // The action is recorded before the callback runs, so anything the callback triggers, such
        // as updateTransfers or refreshInfoPanel, already sees the new action.
        setLastAction(action)
        onChipClicked?.invoke(action, index)
    }

    /**
     * Deselecting records the action the same way but reports it through defaultSelectedItem
     * instead of onChipClicked.
     */
    override fun deselectChip(action: String, index: Int) {
        setLastAction(action)
        defaultSelectedItem?.invoke(action, index)
    }

    override val isRowDetailEnabled: Boolean
        get() = true

    /**
     * This is computed from the current list, so it can differ from the last Visibility event if
     * futureTransfers was assigned without calling updateTransfers.
     */
    override fun isPanelVisible(): Boolean {
        return futureTransfers.isEmpty()
    }

    override fun getPanelData(): LiveData<InfoPanelEvents?>? {
        return infoPanelLiveData
    }

    /**
     * identifier is not used. The base text is saved before the suffix is added.
     */
    override fun getInfoText(infoText: String, identifier: String?) : String {
        this.infoText = infoText

        return appendActionText(infoText)
    }

    /**
     * The mappings are ignored; rows always come from the current futureTransfers and lastAction.
     */
    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> {
        return buildRows()
    }

    fun refreshInfoPanel() {
        // Posts a LabelText event on the same LiveData that carries the Visibility events. Before
        // any getInfoText call the base text is empty, so the label holds only the action text.
        infoPanelLiveData?.value = InfoPanelEvents.LabelText(appendActionText(infoText ?: ""))
    }

}
