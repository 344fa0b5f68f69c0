package com.lornedor.foundation.common.configuration.changeenvironment

/**
 * Memberless marker type that ManageNamespace stores via registerSyncCoordinator.
 */
interface EnvironmentSyncCoordinator
