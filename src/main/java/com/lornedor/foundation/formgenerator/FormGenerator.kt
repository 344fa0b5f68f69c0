/*
 * Declares FormGenerator, an internal class with no body, visible only within this module.
 */
package com.lornedor.foundation.formgenerator

internal class FormGenerator
