/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: an
 * android.location.Location with an error code and address parts, under the obfuscated getter
 * names the app calls: b = error code (0 ok, 12 = no location permission), c = error text,
 * g = full address, e = district, f = street, d = street number.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String address = "";
    private String district = "";
    private String street = "";
    private String streetNum = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    /** getErrorCode */
    public int b() {
        return errorCode;
    }

    /** getErrorInfo */
    public String c() {
        return errorInfo;
    }

    /** getStreetNum */
    public String d() {
        return streetNum;
    }

    /** getDistrict */
    public String e() {
        return district;
    }

    /** getStreet */
    public String f() {
        return street;
    }

    /** getAddress */
    public String g() {
        return address;
    }

    void setError(int code, String info) {
        this.errorCode = code;
        this.errorInfo = info;
    }

    void setAddress(String address, String district, String street, String streetNum) {
        this.address = address == null ? "" : address;
        this.district = district == null ? "" : district;
        this.street = street == null ? "" : street;
        this.streetNum = streetNum == null ? "" : streetNum;
    }
}
