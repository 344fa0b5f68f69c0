package com.lornedor.foundation.common.status;

/**
 * Enumeration of <code>IdentificationStatus</code>
 */
public class IdentificationStatus {

    /**
     * Nested so callers write IdentificationStatus.Status; the outer class holds nothing else.
     * UNKNOWN covers a missing result, OTHER any unmatched outcome.
     */
    public enum Status {

        /**
         * SUCCESS transfer was Success
         */
        SUCCESS,
        /**
         * CANCEL the transfer is Cancel
         */
        CANCEL,
        /**
         * FAIL the transfer failed
         */
        FAIL,
        /***
         *  If we don't know the status or we don't have a the activityForResult
         */
        UNKNOWN,
        /**
         * OTHER the status is neither of the previous
         */
        OTHER
    }

}
