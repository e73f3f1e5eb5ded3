/*
 * Wraps a list of week day entries and a position, both read by Gson from the "week" and
 * "my_position" JSON keys.
 */
package com.garlador.mall.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekModel {
    @SerializedName("week")
    private List<WeekData> mWeek;

    @SerializedName("my_position")
    private Integer myPosition;

    public int getPosition() {
        // myPosition starts as null, so this unboxing throws NullPointerException until
        // setPosition runs or the JSON supplies "my_position".
        return myPosition;
    }

    public void setPosition(int position) {
        myPosition = position;
    }

    public List<WeekData> getWeek() {
        return mWeek;
    }

    public void setWeek(List<WeekData> week ) {
        this.mWeek = week;
    }
}
