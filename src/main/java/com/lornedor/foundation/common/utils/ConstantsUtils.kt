package com.lornedor.foundation.common.utils
