/*
 * Compares form fields so that sorting puts them in ascending order of their order property.
 */
package com.lornedor.foundation.formgenerator

import com.lornedor.foundation.formgenerator.data.model.SBSFoundationFormField

// Sorts form fields by their order value.
internal class FieldOrderComparator : Comparator<SBSFoundationFormField> {
    override fun compare(first: SBSFoundationFormField, second: SBSFoundationFormField): Int {
        // compareValues puts a null before any non-null value and returns 0 for equal values.
        return compareValues(first.order, second.order)
    }
}
