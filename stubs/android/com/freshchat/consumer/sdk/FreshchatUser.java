// Stand-in for the Freshchat SDK's user: name, phone and the restore id of its conversations.
package com.freshchat.consumer.sdk;

public class FreshchatUser {
    String restoreId, firstName, phoneCountryCode, phone;

    public String getRestoreId() {
        return restoreId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setPhone(String countryCode, String phone) {
        phoneCountryCode = countryCode;
        this.phone = phone;
    }
}
