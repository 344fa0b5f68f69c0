package com.lornedor.components

/**
 * Marker interface with no members. Implementers only declare the type.
 */
interface SBSAccessibleComponent
