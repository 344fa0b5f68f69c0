/*
 * Declares FormReader, an internal singleton object with no members, visible only within this
 * module.
 */
package com.lornedor.foundation.formgenerator

internal object FormReader
