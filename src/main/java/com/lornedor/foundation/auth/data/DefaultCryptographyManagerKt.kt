package com.lornedor.foundation.auth.data
