package com.lornedor.banking.core.banking.accounts.api
