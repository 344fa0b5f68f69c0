/*
 * Receives the pager's two actions. Reset passes the tapped page's item; request passes nothing.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.qrcodepageradapter

interface QRPagerItemClickListener {
    fun onResetClick(qrCodeListItem: QRCodeListItem)
    fun onRequestClick()
}
