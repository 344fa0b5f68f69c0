package com.lornedor.foundation.data.network.entity.confirmableoperations

/**
 * Data entities to support confirmable operations
 *
 */
class Confirmable
