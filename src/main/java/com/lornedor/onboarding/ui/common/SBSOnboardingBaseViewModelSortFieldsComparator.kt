/*
 * Orders design elements by the number that each element's attribute maps to in the given map.
 * Elements whose attribute is absent get null, which compareValues sorts first.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.onboarding.lowcode.getAttribute

internal class SBSOnboardingBaseViewModelSortFieldsComparator<T>(
    private val map: HashMap<String, Int>
) : Comparator<Any?> {
    override fun compare(p0: Any?, p1: Any?): Int = compareValues(
        map[(p0 as SBSDesignElementDTO).getAttribute()],
        map[(p1 as SBSDesignElementDTO).getAttribute()]
    )
}
