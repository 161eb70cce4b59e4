/*
 * Tests GeoLocationModule.getAddressForCoordinates against a shadowed device Geocoder that returns
 * whatever addresses the test sets. One found address resolves the promise with a formatted
 * address, the coordinates as fixed-point strings and the address parts. No address, or a missing
 * coordinate, rejects with a code.
 */
package com.elvero.eagleridge.app_v2.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;

import com.elvero.eagleridge.AppTestBase;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Installing the shadow makes every Geocoder the module creates answer from DeviceGeocoder.answer.
 */
@Config(shadows = GeoLocationModuleTest.DeviceGeocoder.class)
public class GeoLocationModuleTest extends AppTestBase {

    /**
     * The device's geocoder: answers every lookup with the addresses the test gives it.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * The field is static and shared across tests, so each test assigns it before looking
         * anything up.
         */
        static List<Address> answer = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return answer;
        }
    }

    /**
     * A null longitude leaves the key out of the map entirely, rather than sending a null value.
     */
    private TestPromise lookUp(Double latitude, Double longitude) {
        Map<String, Object> coordinates = new HashMap<>();
        coordinates.put("latitude", latitude);
        if (longitude != null) {
            coordinates.put("longitude", longitude);
        }
        TestPromise promise = new TestPromise();
        module(GeoLocationModule.class).getAddressForCoordinates(Arguments.makeNativeMap(coordinates), promise);
        return promise;
    }

    @Test
    public void addressForCoordinatesComesFromDeviceGeocoder() throws Exception {
        login("dana", "dana-pass");
        Address address = new Address(Locale.US);
        address.setThoroughfare("Main St");
        address.setSubThoroughfare("12");
        address.setLocality("Springfield");
        address.setCountryName("Canada");
        address.setPostalCode("A1B 2C3");
        DeviceGeocoder.answer = List.of(address);

        TestPromise promise = lookUp(51.5, -0.125);

        assertTrue(promise.resolved);
        ReadableMap map = (ReadableMap) promise.value;
        // The parts are joined with ", " in this order: thoroughfare, subThoroughfare, locality,
        // country name, postal code.
        assertEquals("Main St, 12, Springfield, Canada, A1B 2C3", map.getString("formatted_address"));
        // Coordinates come back as strings with seven decimals, for example 51.5 gives
        // "51.5000000" and -0.125 gives "-0.1250000".
        assertEquals("51.5000000", map.getString("latitude"));
        assertEquals("-0.1250000", map.getString("longitude"));
        assertTrue(map.getBoolean("isAccurate"));
        assertEquals("Springfield", map.getMap("address").getString("locality"));
        assertEquals("12", map.getMap("address").getString("subThoroughfare"));
    }

    @Test
    public void noAddressOrNoCoordinatesIsRejected() {
        openLoginScreen();
        DeviceGeocoder.answer = new ArrayList<>();
        // An empty geocoder answer rejects with code "API". A request missing its longitude
        // rejects with "Generic error" before any lookup result matters.
        assertEquals("API", lookUp(51.5, -0.125).code);
        assertEquals("Generic error", lookUp(51.5, null).code);
    }
}
