package com.lornedor.foundation.lowcode.utility
