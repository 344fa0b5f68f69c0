package com.lornedor.foundation.common.controller;

/**
 * Controller of the current user information
 */
public interface UserController {
}
