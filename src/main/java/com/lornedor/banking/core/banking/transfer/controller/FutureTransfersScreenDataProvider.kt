/*
 * Marker interface that declares no members.
 */
package com.lornedor.banking.core.banking.transfer.controller

interface FutureTransfersScreenDataProvider
