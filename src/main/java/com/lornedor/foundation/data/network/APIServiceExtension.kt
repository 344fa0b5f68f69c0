package com.lornedor.foundation.data.network
