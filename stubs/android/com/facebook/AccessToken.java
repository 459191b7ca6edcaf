package com.facebook;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's AccessToken: issued at sign-in for one account, whose data the
 * Graph "me" request reads.
 */
public class AccessToken {
    private final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }

    public String getUserId() {
        return account.getString("id", "");
    }

    Bundle getAccount() {
        return account;
    }
}
