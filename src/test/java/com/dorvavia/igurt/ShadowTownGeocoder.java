package com.dorvavia.igurt;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the geocoder's service: the address it finds lies in one town, and it keeps
 * the position it was asked about.
 */
@Implements(Geocoder.class)
public class ShadowTownGeocoder {

    static final String TOWN = "Kassel";
    /**
     * Static, so a test can read them without a handle on the geocoder the app made. Each call
     * overwrites them.
     */
    static double askedLatitude;
    static double askedLongitude;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        askedLatitude = latitude;
        askedLongitude = longitude;
        Address address = new Address(Locale.getDefault());
        address.setLocality(TOWN);
        // One address, whatever maxResults asks for.
        return Collections.singletonList(address);
    }
}
