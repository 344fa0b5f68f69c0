package com.lornedor.banking.core.banking.product.termdeposit.api
