/*
 * Serializable marker interface with no members.
 */
package com.lornedor.foundation.common.fsm;

import java.io.Serializable;

public interface StateMachineAction extends Serializable {

}
