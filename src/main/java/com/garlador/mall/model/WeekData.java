/*
 * Holds one day of week data read from JSON by Gson, using the JSON key names given on each field;
 * isSelected has no key name and serves as a selection flag.
 */
package com.garlador.mall.model;

import com.google.gson.annotations.SerializedName;

public class WeekData {
    @SerializedName("is_data")
    private Boolean mIsData;

    @SerializedName("date")
    private String mDate;

    @SerializedName("is_appointment")
    private Boolean IsAppointment;

    @SerializedName("my_position")
    private Integer myPosition;

    private boolean isSelected;

    //--constructor---//
    public WeekData() {
        // Gson calls this no-arg constructor before filling fields, so a key missing from the JSON
        // keeps these defaults (0 or false) rather than null.
        this.myPosition = 0;
        this.mIsData = false;
        this.IsAppointment = false;
        this.isSelected = false;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public Boolean getIsData() {
        return mIsData;
    }

    public void setIsData(Boolean isData) {
        this.mIsData = isData;
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    /**
     * The Boolean is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setIsSelected(Boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Integer getPosition() {
        return myPosition;
    }

    public void setPosition(Integer position) {
        this.myPosition = position;
    }

    public Boolean getIsAppointment() {
        return IsAppointment;
    }

    public void setIsAppointment(Boolean isAppointment) {
        this.IsAppointment = isAppointment;
    }
}
