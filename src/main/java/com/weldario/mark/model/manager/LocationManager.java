/*
 * Wraps one location client in a lazily created shared instance. init must run first, because it
 * creates the client, applies the options and registers the listener. Until then startLocation,
 * stopLocation and requestLocation do nothing and return false. getLocationInfo reads a field of
 * the listener that was created with the instance.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.location.BaiduLocationListener;
import com.weldario.mark.common.location.LocationInfo;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
    public static LocationManager _p;

    private LocationManager() {

    }

    public static LocationManager getInstance() {
        if (_p == null) {
            _p = new LocationManager();
        }

        return _p;
    }

    private LocationClient mLocationClient = null;

    /**
     * This listener is created once per instance and is registered with each client that init
     * creates.
     */
    private BaiduLocationListener bdListener = new BaiduLocationListener();

    public Boolean init(Context context) {
        mLocationClient = new LocationClient(context); // 声明LocationClient类
        initLocation(); // 初始化配置
        mLocationClient.registerLocationListener(bdListener); // 注册监听函数
        return true;
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 设置坐标类型
        // The scan span is 5 * 60 * 1000 = 300000 ms, which is five minutes between periodic
        // fixes.
        option.setScanSpan(5 * 60 * 1000);
        option.setIsNeedAddress(true);
        option.setOpenGps(false);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(true);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        mLocationClient.setLocOption(option);
    }

    public Boolean startLocation() {
        if (mLocationClient == null) {
            return false;
        }
        mLocationClient.start();
        return true;
    }

    public Boolean stopLocation() {
        if (mLocationClient == null) {
            return false;
        }
        mLocationClient.stop();
        return true;
    }

    /**
     * 请求定位
     *
     * @return
     */
    public Boolean requestLocation() {
        if (mLocationClient == null) {
            return false;
        }
        mLocationClient.requestLocation();
        return true;
    }

    /**
     * Returns the listener's current locationInfo field and does not request a new fix.
     */
    public LocationInfo getLocationInfo() {
        return bdListener.locationInfo;
    }
}
