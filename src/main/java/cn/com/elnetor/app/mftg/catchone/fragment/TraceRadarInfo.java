/*
 * Plain holder of the two positions that TraceRadarHelper.updateMyLocation reads.
 */
package cn.com.elnetor.app.mftg.catchone.fragment;

import com.amap.api.maps.model.LatLng;

/**
 * 雷达信息：我的位置与目标位置
 */
public class TraceRadarInfo {
    public LatLng myLocation;
    public LatLng destinationLocation;
}
