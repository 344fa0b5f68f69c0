/*
 * Wraps a JSON resource ID as a branch locator configuration that parses the resource on first use
 * and keeps the result for later calls. getBranches and getDistanceUnit both load through the same
 * cached DTO, so either may be called first. Equality, hash and string form depend only on the
 * resource ID.
 */
package com.lornedor.banking.application.configuration

import android.content.Context
import com.lornedor.banking.core.banking.branchlocator.controller.BranchLocatorDTO
import com.lornedor.banking.core.banking.branchlocator.controller.DistanceUnit
import com.lornedor.foundation.lowcode.utility.parseJsonResource

sealed class ExternalConfig {

    class BranchLocator(
        private val resourceID: Int
    ) : ExternalConfig() {
        /**
         * Stays null until a parse yields a BranchLocatorDTO. If the parsed value has another
         * type, the safe cast leaves it null and the next call parses again.
         */
        private var dto: BranchLocatorDTO? = null

        // Parses the branch locator configuration from the resource once and caches it.
        private fun loadDto(ctx: Context) {
            if (dto == null) {
                dto = parseJsonResource(ctx, resourceID, BranchLocatorDTO::class) as? BranchLocatorDTO
            }
        }

        fun getBranches(ctx: Context): List<com.lornedor.banking.core.banking.branchlocator.controller.Branch>? {
            loadDto(ctx)
            return dto?.getLocators()
        }

        fun getDistanceUnit(ctx: Context): DistanceUnit {
            loadDto(ctx)
            // Falls back to kilometres when no DTO could be loaded.
            return dto?.distanceUnit ?: DistanceUnit.KILOMETER
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is BranchLocator) return false

            return resourceID == other.resourceID
        }

        override fun hashCode(): Int {
            return resourceID.hashCode()
        }

        override fun toString(): String {
            return "BranchLocator(resourceID=$resourceID)"
        }
    }

}
