// Stand-in for deviceinfo's Device: the device's make, model and OS, read from android.os.Build.
package com.an.deviceinfo.device.model;

import android.content.Context;
import android.os.Build;

public class Device {
    public Device(Context context) {
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getBoard() {
        return Build.BOARD;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBuildBrand() {
        return Build.BRAND;
    }
}
