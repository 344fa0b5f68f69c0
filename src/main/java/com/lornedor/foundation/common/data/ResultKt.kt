package com.lornedor.foundation.common.data
