/*
 * Smooths a list of map coordinates in three passes. The first pass drops points more than
 * closeThreshold (10 m) from the segment joining the last kept point and the next input point.
 * Then a per-axis Kalman-style filter runs over the rest, smoothIterations times per point. Last,
 * points within farThreshold (0.3 m) of their neighbouring segment are dropped. The filter keeps
 * its gains, errors and noise values in instance fields, which kalmanSmooth resets at the start of
 * each run.
 */
package cn.com.elnetor.app.mftg.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径平滑
 */
public class RouteSmoother {
    //预测噪声
    private double lngProcessNoise, latProcessNoise;
    //观测噪声
    private double lngMeasureNoise, latMeasureNoise;
    //预测误差
    private double lngError, latError;
    //估算增益
    private double lngGain, latGain;
    //前一个点/预测点
    private double lastLng, lastLat, nextLng, nextLat;
    //算法计算的坐标
    private double smoothLng, smoothLat;
    /**
     * smoothSegment clamps this to the range 1 to 5.
     */
    private int smoothIterations = 3;
    //丢弃小于此值的相邻点
    private float farThreshold = 0.3f;
    //丢弃大于此值的不相邻点
    private float closeThreshold = 10f;
    //增益与误差的偏移量
    private double gainOffset = 0d;
    /**
     * Both offsets stay 0 here, so they don't shift the computed error or gain.
     */
    private double errorOffset = 0d;

    /**
     * 计算一点（p）到两点（p0、p1）线段的最短距离,单位为米
     */
    private static double pointToSegmentDistance(LatLng p, LatLng p0, LatLng p1) {
        // Longitude serves as x and latitude as y; the foot of the perpendicular is found in plain
        // degree space and only the final distance is in metres.
        double x = p.longitude, y = p.latitude;
        double ax = p0.longitude, ay = p0.latitude;
        double bx = p1.longitude, by = p1.latitude;

        double ap_X = x - ax, ap_y = y - ay;
        double ab_X = bx - ax, ab_y = by - ay;
        //ap与ab的点积
        double ap_ab = ap_X * ab_X + ap_y * ab_y;
        //ab的平方
        double ab_ab = ab_X * ab_X + ab_y * ab_y;
        //垂足点在ab间的比例
        double fac = ap_ab / ab_ab;

        //a相应的距离
        if (fac < 0 || (ax == bx && ay == by)) {
            // This branch covers a foot before a (fac < 0) and also a equal to b, where fac is 0/0
            // = NaN and would fail both comparisons.
            bx = ax;
            by = ay;
        }
        //b相应的距离
        else if (fac > 1) {
            // fac > 1 means the foot lies past b, so b is the nearest point.
            ax = bx;
            ay = by;
        }
        //垂足点相应的距离
        else {
            // fac = 0.5, for example, places the nearest point at the segment's midpoint.
            bx = ax + ab_X * fac;
            by = ay + ab_y * fac;
        }

        // LatLng takes latitude first, hence (by, bx).
        LatLng pointAB = new LatLng(by, bx);
        return AMapUtils.calculateLineDistance(p, pointAB);
    }

    /**
     * 返回列表中的最后一个元素
     */
    private static LatLng lastPoint(List<LatLng> list) {
        // Null is returned for a null or empty list, and callers read that as no point kept yet.
        if (list == null || list.size() == 0) return null;
        return list.get(list.size() - 1);
    }

    //前后两点间的坐标差异不大，将 R 和 Q 理想化且设置为固定值
    private void resetKalmanParams() {
        //预测噪声（过程噪声）
        lngProcessNoise = 0.001;
        latProcessNoise = 0.001;
        //观测噪声
        lngMeasureNoise = 0.0005698402909980532;
        latMeasureNoise = 0.0005698402909980532;
    }

    /**
     * 卡尔曼滤波的每次预测，基于上一次的观测点计算一次平滑后的坐标
     */
    private LatLng kalmanUpdate(double lastLng, double nextLng, double lastLat, double nextLat) {
        //记录前一个观测时的经纬度
        this.lastLng = lastLng;
        this.lastLat = lastLat;

        //更新 lng 和 lat 的估算增益
        lngError = Math.sqrt(lngProcessNoise * lngProcessNoise + lngMeasureNoise * lngMeasureNoise) + errorOffset;
        // With the reset values the error is about 0.001151 and the gain about 0.755.
        lngGain = Math.sqrt((lngError * lngError) / (lngError * lngError + lngProcessNoise * lngProcessNoise)) + gainOffset;

        //此处记录下一次预测的经纬度
        this.nextLng = nextLng;
        this.nextLat = nextLat;

        //计算出卡尔曼过滤后的新坐标，然后存入成员变量
        this.smoothLng = lastLng + (nextLng - lastLng) * lngGain;
        //此为下一次循环做准备
        this.lngMeasureNoise = Math.sqrt((1 - lngGain) * lngError * lngError);

        //更新 lng 和 lat 的估算增益
        latError = Math.sqrt(latProcessNoise * latProcessNoise + latMeasureNoise * latMeasureNoise) + errorOffset;
        latGain = Math.sqrt((latError * latError) / (latError * latError + latProcessNoise * latProcessNoise)) + gainOffset;

        // Latitude follows the same steps with its own error, gain and noise.
        this.smoothLat = lastLat + (nextLat - lastLat) * latGain;
        this.latMeasureNoise = Math.sqrt((1 - latGain) * latError * latError);

        return new LatLng(smoothLat, smoothLng);
    }

    private List<LatLng> kalmanSmooth(List<LatLng> list, int iterations) {
        List<LatLng> result = new ArrayList<>();
        // A null list gives an empty list; lists of two or fewer points are returned as they are,
        // so smoothRoute keeps their start and end.
        if (list == null) return result;
        // The same list object is returned, not a copy.
        if (list.size() <= 2) return list;
        //进行卡尔曼滤波前，先重置参数
        resetKalmanParams();
        LatLng point1 = list.get(0);
        result.add(point1);
        //进行卡尔曼滤波
        for (int i = 1; i < list.size(); i++) {
            // Each point is filtered against the previous smoothed output, not against the raw
            // previous point.
            LatLng point2 = smoothSegment(point1, list.get(i), iterations);
            if (point2 != null) {
                result.add(point2);
                // smoothSegment gives null only for a null input point, and such a point is
                // skipped.
                point1 = point2;
            }
        }
        return result;
    }

    private LatLng smoothSegment(LatLng point1, LatLng point2, int iterations) {
        // Resets the noise values when they are still 0, for example before kalmanSmooth has ever
        // run.
        if (lngProcessNoise == 0 || latProcessNoise == 0) {
            resetKalmanParams();
        }

        LatLng result = null;
        if (point1 == null || point2 == null) return result;

        if (iterations < 1) {
            iterations = 1;
        } else if (iterations > 5) {
            iterations = 5;
        }

        // Each pass pulls the point toward point1 again: with gain 0.755, three passes leave
        // 0.755³ ≈ 0.43 of its original offset.
        for (int i = 0; i < iterations; i++) {
            result = kalmanUpdate(point1.longitude, point2.longitude, point1.latitude, point2.latitude);
            point2 = result;
        }
        return result;
    }

    private List<LatLng> dropPointsBeyond(List<LatLng> list, float threshold) {
        if (list == null) return null;
        if (list.size() <= 2) return list;

        List<LatLng> result = new ArrayList<LatLng>();
        for (int i = 0; i < list.size(); i++) {
            LatLng last = lastPoint(result);
            LatLng p = list.get(i);
            //将每段折线的首末点都添加到结果中
            if (last == null || i == list.size() - 1) {
                result.add(p);
                continue;
            }
            //只保留到前后线段距离小于阈值的坐标
            LatLng next = list.get(i + 1);
            // With the 10 m threshold, a point 12 m from the line joining the last kept point and
            // the next point is dropped.
            if (pointToSegmentDistance(p, last, next) < threshold) result.add(p);
        }
        return result;
    }

    private List<LatLng> dropPointsWithin(List<LatLng> list, float threshold) {
        if (list == null) return null;
        if (list.size() <= 2) return list;

        List<LatLng> result = new ArrayList<LatLng>();
        for (int i = 0; i < list.size(); i++) {
            LatLng last = lastPoint(result);
            LatLng p = list.get(i);
            if (last == null || i == list.size() - 1) {
                result.add(p);
                continue;
            }
            LatLng next = list.get(i + 1);

            // Only points farther than the threshold are kept, so a point lying almost on the
            // straight line between its neighbours is removed.
            if (pointToSegmentDistance(p, last, next) > threshold) result.add(p);
        }
        return result;
    }

    /**
     * 平滑列表中的坐标点,结果包括丢弃较远不相邻点、卡尔曼滤波平滑和丢弃较近不相邻点三个步骤
     */
    public List<LatLng> smoothRoute(List<LatLng> list) {
        // Outliers are removed before filtering so they don't pull later smoothed points toward
        // them.
        list = dropOutliers(list);
        list = kalmanSmooth(list, smoothIterations);
        list = dropPointsWithin(list, farThreshold);
        return list;
    }

    /**
     * 丢弃较远的不相邻点
     */
    public List<LatLng> dropOutliers(List<LatLng> list) {
        return dropPointsBeyond(list, closeThreshold);
    }

    /**
     * 设定卡尔曼滤波的迭代次数，1~5次，默认 3 次
     */
    public void setSmoothIterations(int iterations) {
        // No clamping happens here; smoothSegment later turns 0 into 1 and 8 into 5.
        smoothIterations = iterations;
    }
}
