package com.lornedor.banking.application.banking.identifiers

/**
 * Component identifiers that are to be used to define which design element to use and at which position
 * in the list of available elements.
 */
object ComponentIdentifier
