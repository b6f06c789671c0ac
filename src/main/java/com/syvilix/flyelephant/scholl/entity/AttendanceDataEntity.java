/*
 * Holds one attendance record as a plain bean: an id and name, the start and end check times each
 * paired with a photo string, and a temperature. Values are only stored and returned, with no
 * parsing or checks.
 */
package com.syvilix.flyelephant.scholl.entity;

public class AttendanceDataEntity {

    /**
     * Boxed, so an absent id stays null rather than 0.
     */
    private Integer id;
    private String name;
    /**
     * Times and temperature are kept as strings, in whatever format the setter received.
     */
    private String checkStartTime;
    private String checkStartPhoto;
    private String checkEndTime;
    private String checkEndPhoto;
    private String temperature;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCheckStartTime() {
        return checkStartTime;
    }

    public void setCheckStartTime(String checkStartTime) {
        this.checkStartTime = checkStartTime;
    }

    public String getCheckStartPhoto() {
        return checkStartPhoto;
    }

    public void setCheckStartPhoto(String checkStartPhoto) {
        this.checkStartPhoto = checkStartPhoto;
    }

    public String getCheckEndTime() {
        return checkEndTime;
    }

    public void setCheckEndTime(String checkEndTime) {
        this.checkEndTime = checkEndTime;
    }

    public String getCheckEndPhoto() {
        return checkEndPhoto;
    }

    public void setCheckEndPhoto(String checkEndPhoto) {
        this.checkEndPhoto = checkEndPhoto;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
