/*
 * Handles Baidu location callbacks by copying each accepted result into the single LocationInfo
 * held in the public locationInfo field. That object is updated in place, so readers see the
 * latest values. flag records whether the last handled callback succeeded, and times counts the
 * successful ones.
 */
package com.weldario.mark.common.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class BaiduLocationListener implements BDLocationListener {
    public LocationInfo locationInfo = new LocationInfo();

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A callback whose longitude and latitude both equal Double.MIN_VALUE is dropped before
        // anything is written, so the previous values, flag and times stay as they were.
        if (location.getLongitude() == location.getLatitude() && Double.MIN_VALUE == location.getLongitude()) {
            return;
        }
        locationInfo.longitude = location.getLongitude();
        locationInfo.latitude = location.getLatitude();
        locationInfo.radius = location.getRadius();
        locationInfo.time_str = location.getTime();
        // Only GPS results copy speed and direction, and only network results copy the operator.
        // Offline results and any type not listed here fall through to the success path below.
        if (location.getLocType() == BDLocation.TypeGpsLocation) {
            locationInfo.speed = location.getSpeed();
            locationInfo.direction = location.getDirection();
            locationInfo.address = location.getAddrStr();
        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
            locationInfo.operationer = location.getOperators();
            locationInfo.address = location.getAddrStr();
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
            // offline result is accepted without extra fields
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            // Error results have already overwritten the coordinates, radius and time above. They
            // set flag false and return before describe and times are touched.
            locationInfo.flag = false;
            return;
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            locationInfo.flag = false;
            return;
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            locationInfo.flag = false;
            return;
        }
        locationInfo.describe = location.getLocationDescribe();
        locationInfo.flag = true;
        locationInfo.times += 1;
    }
}
