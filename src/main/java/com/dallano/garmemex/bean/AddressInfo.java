package com.dallano.garmemex.bean;

/**
 * One photo of a member's album as OtherPersonPhoto lists it: address = photo id, city = image URL,
 * district = description, distance = comment count.
 */
public class AddressInfo {
    private String address;
    private String city;
    private String district;
    private int distance;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
