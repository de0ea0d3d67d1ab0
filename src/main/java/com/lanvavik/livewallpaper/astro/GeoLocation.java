/*
 * Gives the sunrise calculator's Location a local type, built from latitude and longitude strings.
 */
package com.lanvavik.livewallpaper.astro;

import com.luckycatlabs.sunrisesunset.dto.Location;

/**
 * A place on earth, latitude and longitude in decimal degrees.
 */
public class GeoLocation extends Location {

    public GeoLocation(String latitude, String longitude) {
        super(latitude, longitude);
    }
}
