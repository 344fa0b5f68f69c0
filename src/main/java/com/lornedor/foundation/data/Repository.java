/*
 * Empty interface with no methods, implemented by NetworkRepository.
 */
package com.lornedor.foundation.data;

public interface Repository {

}
