package com.lornedor.dbs.app.custom.qrcode
