// Stand-in for deviceinfo's Network: the IMEI from the telephony service, or "" when reading it is not allowed.
package com.an.deviceinfo.device.model;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Network {
    private final Context context;

    public Network(Context context) {
        this.context = context;
    }

    @SuppressWarnings("deprecation")
    public String getImei() {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
