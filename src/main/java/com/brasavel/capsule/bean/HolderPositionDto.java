/*
 * Holds a position, made of latitude, longitude and address, that is fixed at construction because
 * the class has no setters.
 */
package com.brasavel.capsule.bean;

public class HolderPositionDto {
    private double latitude;
    private double longitude;
    private String address;

    public HolderPositionDto(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
