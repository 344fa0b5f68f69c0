/*
 * Turns a list of branches into sorted rows for a row-detail screen and publishes them through
 * LiveData. updateBranches builds one RowDetail per branch with getRowDetails, sorts the rows and
 * posts them to the observed rowDetailLiveData. When a current position was given, each row
 * carries a distance text that parseDistance turns back into meters for ordering; otherwise rows
 * are ordered by title.
 */
package com.lornedor.banking.core.banking.branchlist.controller

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.maps.model.LatLng
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.branchlocator.controller.Branch
import com.lornedor.banking.core.banking.branchlocator.controller.DistanceUnit
import com.lornedor.foundation.common.utils.NumberFormatter
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.controller.ObjectDataProvider
import com.lornedor.foundation.lowcode.controller.RowDetailDataProvider
import com.lornedor.foundation.lowcode.controller.StickyButtonActionDataProvider
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail

class BranchListDataProvider(
    override val topButtonAction: (String) -> Unit,
    private var branches: List<Branch>? = null,
    private val currentPosition: LatLng?,
    override val onItemTapped: (rowDetail: RowDetail, position: Int) -> Unit,
    override val bottomButtonAction: ((RowDetail) -> Unit)? = null,
    private val distanceUnit: DistanceUnit
) : ViewModelFactory.ScreenDataProvider, StickyButtonActionDataProvider, RowDetailDataProvider {

    /**
     * Ignores the mappings and returns a new empty list, so rows reach the screen only through
     * rowDetailLiveData.
     */
    override fun createRowDetails(mappings: List<SBSMapping>): ArrayList<RowDetail> = ArrayList()

    /**
     * Private mutable source behind rowDetailLiveData, written only by updateBranches.
     */
    private val liveData = MutableLiveData<ArrayList<RowDetail>>()
    override val rowDetailLiveData: LiveData<ArrayList<RowDetail>> = liveData

    override val objectDataProvider: ObjectDataProvider? = null

    override val isRowDetailEnabled: Boolean = true

    fun getRowDetails(branchList: List<Branch>): ArrayList<RowDetail> {
        val rowDetailList: ArrayList<RowDetail> = ArrayList()

        for (branch in branchList) {
            // The title goes to footer and the description to unit; the distance text goes to hint
            // only when a current position exists, otherwise hint is left unset.
            val rowDetail = RowDetail().apply {
                footer = branch.title
                unit = branch.description
                currentPosition?.let {
                    hint = branch.describeDistance(
                        distanceUnit,
                        Location("").also { loc ->
                            loc.longitude = it.longitude
                            loc.latitude = it.latitude
                        }
                    )
                }
            }
            rowDetailList.add(rowDetail)
        }

        return getSortedList(rowDetailList)
    }

    private fun getSortedList(list: ArrayList<RowDetail>): ArrayList<RowDetail> {
        // With a position, rows sort by distance in meters, and sortedBy puts rows whose distance
        // parses to null first; without one, rows sort by title text, case-sensitively.
        val sortedList = if (currentPosition != null) {
            list.sortedBy { parseDistance(it.hint) }
        } else {
            list.sortedBy { it.footer }
        }

        return ArrayList(sortedList)
    }

    /**
     * Picks a unit by which localized abbreviation the text contains, checking kilometers before
     * miles and taking meters otherwise. It parses the number with the miles abbreviation removed
     * and converts it to meters, so 2.50 with the miles abbreviation becomes 2.5 × 1609.344 =
     * 4023.36. Returns null for null input or an unparsable number.
     */
    fun parseDistance(number: String?): Double? {
        if (number == null) return null

        val units = when {
            number.contains(BankingLowcodeHelper.localizeText("global_kilometers_abbrev")) -> DistanceUnit.KILOMETER
            number.contains(BankingLowcodeHelper.localizeText("global_miles_abbrev")) -> DistanceUnit.MILE
            else -> DistanceUnit.METER
        }

        val valueInString = number
            .replace(BankingLowcodeHelper.localizeText("global_miles_abbrev"), "")
            .trim()

        val value = NumberFormatter
            .parseNumber(valueInString)
            ?.toDouble()

        return when (units) {
            DistanceUnit.KILOMETER -> value?.times(1_000)
            DistanceUnit.MILE -> value?.times(1609.344)
            else -> value
        }
    }

    fun updateBranches(branchList: List<Branch>) {
        branches = branchList
        // BranchListFragment runs this on its background dispatcher: the rows are posted to the main thread.
        liveData.postValue(getRowDetails(branchList))
    }
}
