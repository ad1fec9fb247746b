/*
 * Top-level weather response: location, timezone and offset as strings, current conditions, and
 * nested hourly and daily wrappers that each hold a list of points. Only updatedTime and
 * addressFormatted have setters, so callers can stamp the fetch time and attach a display address
 * after the other fields are filled.
 */
package com.garbelix.weather.channel.models.weather;

import java.util.ArrayList;

public class WeatherEntity {
    private String latitude;
    private String longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    private long updatedTime;
    private String addressFormatted;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }

    /**
     * Its data list is null until filled, so a missing hourly section leaves nothing to iterate.
     */
    public static class Hourly {
        private ArrayList<DataHour> data;

        public ArrayList<DataHour> getData() {
            return data;
        }
    }

    public static class Daily {
        private ArrayList<DataDay> data;

        public ArrayList<DataDay> getData() {
            return data;
        }
    }
}
