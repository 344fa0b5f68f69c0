package com.lornedor.foundation.common.entity
