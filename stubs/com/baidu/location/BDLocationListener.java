package com.baidu.location;

/** Stand-in for the Baidu location SDK's result listener. */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
