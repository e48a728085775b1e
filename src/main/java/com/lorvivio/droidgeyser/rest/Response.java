package com.lorvivio.droidgeyser.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One decoded reply entry. For a status packet (2000) the cloud fills duration (set timer),
 * desired_temperature, remaining_duration, current_temperature and error_status, each as two hex
 * digits. For a schedule packet (2001) it gives one entry per slot with id, day (mask, "00" when
 * empty), startTime (hex of the four ASCII digits HHMM), duration and temperature as hex. For a
 * get-time packet (1002) it gives the heater's clock as time, the digits yyyyMMddHHmmss. The TCP
 * path builds schedule entries with the constructor, the start time there already as text.
 */
public class Response {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("day")
    @Expose
    private String day;

    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("duration")
    @Expose
    private String duration;

    @SerializedName("temperature")
    @Expose
    private String temperature;

    @SerializedName("current_temperature")
    @Expose
    private String current_temperature;

    @SerializedName("desired_temperature")
    @Expose
    private String desired_temperature;

    @SerializedName("remaining_duration")
    @Expose
    private String remaining_duration;

    @SerializedName("error_status")
    @Expose
    private String error_status;

    @SerializedName("time")
    @Expose
    private String time;

    /**
     * Row kind for SchedulesAdapter's view types; not sent by the cloud.
     */
    private int type;

    /**
     * Schedule record in device order: day mask, start time, duration, temperature.
     */
    public Response(String id, String day, String startTime, String duration, String temperature) {
        this.id = id;
        this.day = day;
        this.startTime = startTime;
        this.duration = duration;
        this.temperature = temperature;
    }

    public String getId() {
        return id;
    }

    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getCurrent_temperature() {
        return current_temperature;
    }

    public String getDesired_temperature() {
        return desired_temperature;
    }

    public String getRemaining_duration() {
        return remaining_duration;
    }

    public String getError_status() {
        return error_status;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
