package com.lornedor.foundation.common.base

/**
 * The interface was created to differentiate activities
 */
public interface AuthenticationInterface
