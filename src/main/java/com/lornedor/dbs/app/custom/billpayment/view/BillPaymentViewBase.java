/*
 * Empty abstract base type with no members; subclasses inherit nothing from it.
 */
package com.lornedor.dbs.app.custom.billpayment.view;

public abstract class BillPaymentViewBase {
}
