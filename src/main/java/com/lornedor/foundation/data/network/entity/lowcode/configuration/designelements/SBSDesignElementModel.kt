package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

/**
 * Marker interface with no members, so implementers have nothing to provide.
 */
interface SBSDesignElementModel {

}
