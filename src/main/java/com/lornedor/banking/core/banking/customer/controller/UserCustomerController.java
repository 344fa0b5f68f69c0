/*
 * Subclasses CustomerController, passing the given SessionController to the parent constructor and
 * adding no behavior.
 */
package com.lornedor.banking.core.banking.customer.controller;

import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.customer.controller.CustomerController;

public class UserCustomerController extends CustomerController {

    public UserCustomerController(SessionController sessionController) {
        super(sessionController);
    }

}
