package com.lornedor.banking.core.banking.cards.entities
