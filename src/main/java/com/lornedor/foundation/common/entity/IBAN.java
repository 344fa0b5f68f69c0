/*
 * Formats a stored IBAN string into upper-case groups of four characters separated by spaces.
 */
package com.lornedor.foundation.common.entity;

import java.util.Locale;

public class IBAN {

    private String iban;

    public IBAN(String iban) {
        this.iban = iban;
    }

    public String getFormattedIban() {
        return formatIban(iban);
    }

    public String formatIban(String iban) {

        // Null and strings of four characters or fewer come back unchanged, spaces and case
        // included.
        if (iban == null || iban.length() <= 4){
            return iban;
        }

        String ibanNorm = iban.replace(" ", "");

        // put space for each 4 chars
        StringBuilder ibanOut = new StringBuilder(ibanNorm);
        int n = ibanOut.length();
        int maxN = n / 4;
        for (int j = 0; j < maxN; j++) {
            int off = 4 * (j + 1);
            // Each earlier insert shifts later positions by one, hence j + off: "ab12cdefghij"
            // becomes "AB12 CDEF GHIJ" once the trailing space is trimmed.
            ibanOut.insert(j + off, ' ');
        }

        // remove possible blank spaces around
        String ibanFinal = ibanOut.toString().trim();

        return ibanFinal.toUpperCase(Locale.ROOT);
    }

    public IBAN() {
    }
}
