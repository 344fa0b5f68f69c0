/*
 * Declares an empty marker interface that carries no members or behaviour.
 */
package com.lornedor.foundation.lowcode.view.rowinbox

interface CustomIdentifier
