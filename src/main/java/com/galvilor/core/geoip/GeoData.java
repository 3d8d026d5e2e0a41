/*
 * Immutable holder for one geolocation result, built by GeoIpLookup.lookupGeoData. Its strings may
 * be null when the response lacked a field.
 */
package com.galvilor.core.geoip;

import com.alibaba.fastjson.JSONObject;

public class GeoData {
    public final String continentCode;
    public final String countryCode;
    public final String isp;
    public final String asn;
    public final float latitude;
    public final float longitude;
    public final boolean mobile;

    public GeoData(String continentCode, String countryCode, String isp, String asn, float latitude, float longitude,
                   boolean mobile) {
        this.continentCode = continentCode;
        this.countryCode = countryCode;
        this.isp = isp;
        this.asn = asn;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mobile = mobile;
    }

    /**
     * Writes only the country code and ASN, under the keys country and asn, and skips whichever is
     * null. The remaining fields never reach the JSON.
     */
    public void fillJsonObject(JSONObject jsonObject) {
        if (countryCode != null) {
            jsonObject.put("country", countryCode);
        }
        if (asn != null) {
            jsonObject.put("asn", asn);
        }
    }

    /**
     * Lists every field and prints null strings as null.
     */
    @Override
    public String toString() {
        return "GeoData{" +
                "continentCode='" + continentCode + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", isp='" + isp + '\'' +
                ", asn='" + asn + '\'' +
                ", lat=" + latitude +
                ", lon=" + longitude +
                ", mobile=" + mobile +
                '}';
    }
}
