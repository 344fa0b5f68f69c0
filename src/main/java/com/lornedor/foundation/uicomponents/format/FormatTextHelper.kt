/*
 * Declares an empty class whose only member is an empty companion object named StaticFunctions.
 */
package com.lornedor.foundation.uicomponents.format

class FormatTextHelper {

    companion object StaticFunctions

}
