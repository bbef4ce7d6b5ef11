/*
 * Latitude and longitude pair with public mutable fields; Serializable, so it can be written with
 * Java serialization, for example as an Intent extra.
 */
package com.zaldevia.www.entity;

import java.io.Serializable;

/**
 * Point（纬度，经度）
 */
public class LatLngPoint implements Serializable {

    public double latitude;
    public double longitude;

    public LatLngPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


}
