package com.lornedor.banking.application.banking.payees
