package com.lornedor.foundation.common.configuration;

/**
 * The contacts account the application writes its contact entries under: the data row's MIME type,
 * the account name and the account type.
 */
public class ContactsAccount {
    private final String mimeType;
    private final String accountName;
    private final String accountType;

    public ContactsAccount(String mimeType, String accountName, String accountType) {
        this.mimeType = mimeType;
        this.accountName = accountName;
        this.accountType = accountType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }
}
