/*
 * Empty serializable class with type parameters S and T.
 */
package com.lornedor.foundation.common.fsm;

import java.io.Serializable;

public class StateMachineConfiguration<S, T> implements Serializable {

}
