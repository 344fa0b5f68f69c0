/*
 * Empty abstract base class that declares no members or behaviour.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel;

public abstract class TransactionViewModelBase {

}
