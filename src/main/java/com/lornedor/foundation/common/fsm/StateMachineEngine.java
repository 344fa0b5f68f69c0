package com.lornedor.foundation.common.fsm;

import java.io.Serializable;

/**
 * State machine engine for controlling app flow.
 * <p>
 * S - defines states engine may exist into.
 * T - defines events that engine should transit into another state.
 */
public class StateMachineEngine<S, T> implements Serializable {

}
