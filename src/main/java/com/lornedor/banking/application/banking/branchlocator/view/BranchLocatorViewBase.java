/*
 * Empty abstract base class that declares no state or behaviour.
 */
package com.lornedor.banking.application.banking.branchlocator.view;

public abstract class BranchLocatorViewBase {

}
