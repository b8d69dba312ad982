// Stand-in for the Amap search services (a server, not served): a small working replacement over pois.json.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String province, formatAddress;

    RegeocodeAddress(String province, String formatAddress) {
        this.province = province;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
