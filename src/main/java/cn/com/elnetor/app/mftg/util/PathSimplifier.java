/*
 * Simplifies a track of AMap LatLng points. simplify runs three passes in order. filterNear keeps
 * interior points lying within 10 m of the line from the last kept point to the next input point.
 * smoothPath then replaces each following point with one sampled between the previous output point
 * and it. filterFar finally keeps only the interior points that lie more than 0.3 m off such a
 * line. The step fields carry state from one segment to the next, and smoothPath resets them at
 * the start of each call.
 */
package cn.com.elnetor.app.mftg.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 坐标压缩工具类。
 */
public class PathSimplifier {

    /**
     * 默认压缩次数，取值范围1-5
     */
    private int iterations = 3;

    /**
     * 临界值宽容度
     */
    private float tolerance = 0.3f;

    /**
     * 相邻两点最小距离
     */
    private float minDistance = 10.0f;
    private double offsetRatio = 0.0d;
    private double offsetDistance = 0.0d;
    private double startLat;
    private double endLat;
    /**
     * Per-axis working values for stepPoint. Remainder and step persist between calls, so each
     * segment's ratio depends on the previous one.
     */
    private double latDistance, latRemainder, latRatio, latStep;
    private double startLng;
    private double endLng;
    private double lngDistance, lngRemainder, lngRatio, lngStep;
    private double resultLat;
    private double resultLng;

    public PathSimplifier() {

    }

    /**
     * 计算取样步长
     */
    private void resetSteps() {
        this.latStep = 0.001;
        this.lngStep = 0.001;
        this.latRemainder = 0.0005698402909980532;
        this.lngRemainder = 0.0005698402909980532;
    }

    /**
     * 横坐标等距离取样
     */
    private LatLng stepPoint(double startLng, double endLng, double startLat, double endLat) {

        // Longitude and latitude go through the same formulas independently. With the offsets at
        // 0, the ratio is d/sqrt(d²+step²), which always lies between 0 and 1.
        this.startLng = startLng;
        this.endLng = endLng;
        this.lngDistance = Math.sqrt(lngStep * lngStep + lngRemainder * lngRemainder) + offsetDistance;
        this.lngRatio =
                Math.sqrt(lngDistance * lngDistance / (lngDistance * lngDistance + lngStep * lngStep))
                        + offsetRatio;
        // Example with step 0.001 and remainder 0: d = 0.001 and ratio = 0.001/sqrt(2e-6) ≈ 0.707,
        // so the point lands about 70.7% of the way toward the end. The new remainder is then
        // sqrt(0.293)·0.001 ≈ 0.000541.
        this.resultLng = startLng + (endLng - startLng) * lngRatio;
        this.lngRemainder = Math.sqrt((1 - lngRatio) * lngDistance * lngDistance);

        this.startLat = startLat;
        this.endLat = endLat;
        this.latDistance = Math.sqrt(latStep * latStep + latRemainder * latRemainder) + offsetDistance;
        this.latRatio =
                Math.sqrt(latDistance * latDistance / (latDistance * latDistance + latStep * latStep))
                        + offsetRatio;
        this.resultLat = startLat + (endLat - startLat) * latRatio;
        this.latRemainder = Math.sqrt((1 - latRatio) * latDistance * latDistance);

        return new LatLng(resultLat, resultLng);
    }

    /**
     * 压缩坐标
     *
     * @param points     待压缩的坐标串
     * @param iterations 压缩次数
     */
    private List<LatLng> smoothPath(List<LatLng> points, int iterations) {

        List<LatLng> result = new ArrayList<>();

        // Null input yields an empty list; input of two or fewer points is kept as it is.
        if (points != null && points.size() > 2) {
            resetSteps();

            LatLng startPoint = points.get(0);

            result.add(startPoint);

            // Each input point is paired with the previous output point, not the previous input
            // point. For non-null points the output has as many points as the input; the first
            // point is copied and the last input point is only approached, never reached.
            for (int i = 1; i < points.size(); i++) {

                LatLng endPoint = points.get(i);

                LatLng stepPoint = smoothSegment(startPoint, endPoint, iterations);

                if (null != stepPoint) {

                    result.add(stepPoint);

                    startPoint = stepPoint;
                }
            }
        } else if (points != null) {
            result.addAll(points);
        }

        return result;
    }

    /**
     * 启始点的用一个点和终点中间取样
     *
     * @param startPoint 起点
     * @param endPoint   终点
     */
    private LatLng smoothSegment(LatLng startPoint, LatLng endPoint, int iterations) {

        // Guards calls that arrive without resetSteps; smoothPath has already reset the steps
        // before this point.
        if (lngStep == 0 || latStep == 0) {
            resetSteps();
        }
        LatLng stepPoint = null;

        LatLng reEndPoint = endPoint;

        if (null == startPoint || null == endPoint) {
            return stepPoint;
        }
        // Clamps the count to 1..5, so 0 becomes 1 and 8 becomes 5.
        int newIterations = iterations;
        if (newIterations < 1) {
            newIterations = 1;
        } else if (newIterations > 5) {
            newIterations = 5;
        }

        // Each pass keeps startPoint and moves the endpoint to the last sample, a fraction under 1
        // of the remaining segment. More passes therefore pull the result closer to startPoint.
        for (int i = 0; i < newIterations; i++) {
            stepPoint =
                    stepPoint(
                            startPoint.longitude,
                            reEndPoint.longitude,
                            startPoint.latitude,
                            reEndPoint.latitude);

            // 起点不变，上一次的取样点作为新的终点
            reEndPoint = stepPoint;
        }
        return stepPoint;
    }

    /**
     * 合并方式
     */
    private List<LatLng> filterNear(List<LatLng> points, float tolerance) {
        if (points == null) {
            return null;
        }
        if (points.size() <= 2) {
            return points;
        }
        List<LatLng> newPoints = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            // The first and last input points are always kept. Each interior point is measured
            // against the line from the last kept point to the next input point.
            LatLng firstPoint = lastPoint(newPoints);
            LatLng secondPoint = points.get(i);
            if (firstPoint == null || i == points.size() - 1) {
                newPoints.add(secondPoint);
                continue;
            }
            LatLng thirdPoint = points.get(i + 1);
            // Distances are in metres from AMapUtils, so with 10 m a point 12 m off that line is
            // dropped and one 4 m off is kept.
            if (pointToSegmentDistance(secondPoint, firstPoint, thirdPoint) < tolerance) {
                newPoints.add(secondPoint);
            }
        }
        return newPoints;
    }

    /**
     * 求点距离线段的距离
     */
    private static double pointToSegmentDistance(
            LatLng checkPoint, LatLng startPoint, LatLng endPoint) {

        // The projection is done in raw degrees, with longitude as x and latitude as y. Only the
        // final distance is converted to metres.
        double dot =
                (checkPoint.longitude - startPoint.longitude) * (endPoint.longitude - startPoint.longitude)
                        + (checkPoint.latitude - startPoint.latitude)
                        * (endPoint.latitude - startPoint.latitude);
        double len = Math.pow(endPoint.longitude - startPoint.longitude, 2)
                + Math.pow(endPoint.latitude - startPoint.latitude, 2);
        // ratio is the projection parameter: below 0 the nearest point is the start, above 1 it is
        // the end. For a zero-length segment the double division gives NaN or infinity without
        // throwing, and the equality check then falls back to the distance to the start.
        double ratio = dot / len;
        if (ratio < 0 || (startPoint.longitude == endPoint.longitude && startPoint.latitude == endPoint.latitude)) {
            return AMapUtils.calculateLineDistance(checkPoint, startPoint);
        }
        double pointX;
        double pointY;
        if (ratio > 1) {
            pointX = endPoint.longitude;
            pointY = endPoint.latitude;
        } else {
            pointX = startPoint.longitude + ratio * (endPoint.longitude - startPoint.longitude);
            pointY = startPoint.latitude + ratio * (endPoint.latitude - startPoint.latitude);
        }
        LatLng point = new LatLng(pointY, pointX);
        return AMapUtils.calculateLineDistance(checkPoint, point);
    }

    /**
     * 保留距离线段较远的点
     *
     * @param points 待过滤的经纬度集合
     */
    private List<LatLng> filterFar(List<LatLng> points, float tolerance) {
        if (points == null) {
            return null;
        }
        if (points.size() <= 2) {
            return points;
        }
        List<LatLng> newPoints = new ArrayList<LatLng>();
        for (int i = 0; i < points.size(); i++) {
            LatLng fromPoint = lastPoint(newPoints);
            LatLng currentPoint = points.get(i);
            if (fromPoint == null || i == points.size() - 1) {
                newPoints.add(currentPoint);
                continue;
            }
            LatLng toPoint = points.get(i + 1);
            // The inverse of filterNear's test: with 0.3 m, points almost on the line between
            // their neighbours are dropped and any bend sharper than that is kept.
            if (pointToSegmentDistance(currentPoint, fromPoint, toPoint)
                    > tolerance) {
                newPoints.add(currentPoint);
            }
        }
        return newPoints;
    }

    /**
     * Returns null for an empty list, which both filters read as "nothing kept yet".
     */
    private static LatLng lastPoint(List<LatLng> points) {
        if (points == null || points.size() == 0) {
            return null;
        }
        return points.get(points.size() - 1);
    }

    /**
     * 坐标串插值压缩
     *
     * @param points 压缩前的坐标
     * @return 压缩后的坐标
     */
    public List<LatLng> simplify(List<LatLng> points) {

        // The order matters: thin with the 10 m tolerance, then smooth, then drop points within
        // 0.3 m. Input of two or fewer points is kept as it is.
        List<LatLng> thinned = thinPoints(points);

        List<LatLng> smoothed = smoothPath(thinned, iterations);

        return filterFar(smoothed, tolerance);
    }

    /**
     * 相邻两点合并，默认合并距离10.0m
     *
     * @param points 待合并的经纬度集合
     */
    public List<LatLng> thinPoints(List<LatLng> points) {
        // The 10 m value is used by filterNear as a distance from a line, not as spacing between
        // neighbouring points.
        return filterNear(points, minDistance);
    }

    /**
     * 设置压缩次数
     *
     * @param iterations 压缩次数
     */
    public void setIterations(int iterations) {
        // No range check here; smoothSegment clamps the value to 1..5 when it is used.
        this.iterations = iterations;
    }

}
