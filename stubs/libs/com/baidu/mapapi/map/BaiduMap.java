// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap: the map of a MapView. It keeps the
// "my location" data and the map status it is given (no tiles are drawn); the getters let tests read them.
package com.baidu.mapapi.map;

public class BaiduMap {

    private MyLocationData locationData;
    private MapStatus mapStatus = new MapStatus(null, 12f);

    BaiduMap() {
    }

    /**
     * Ignored in this stub; the Baidu SDK shows my-location data only while this is enabled.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** Applies the change at once (there is no animation to show). */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
