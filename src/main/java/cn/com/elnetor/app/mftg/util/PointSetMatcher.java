/*
 * Decides whether two lists of 2D points have the same shape regardless of position, scale and
 * rotation. Each list is centred on its centroid, scaled so its farthest point lies at distance 1,
 * and sorted by angle. One list is then rotated in 1-degree steps while the symmetric Hausdorff
 * distance to the other is measured, and a best distance of at most 0.05 counts as a match.
 * Helpers also parse "(lon,lat),(lon,lat)" text into points, showing a toast for each format
 * problem, and flatten a SparseArray into a list.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import cn.com.elnetor.app.mftg.R;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PointSetMatcher{

    // 判断两个点集是否重合（归一化+旋转匹配）
    public static boolean matchPointSets(List<PointF> setA, List<PointF> setB) {
        // Lists of different sizes never match; lists of equal size are still compared by distance
        // rather than by pairing points.
        if (setA.size() != setB.size()) return false;

        // 步骤1：归一化处理
        List<PointF> normASorted = normalize(setA);
        List<PointF> normBSorted = normalize(setB);

        // 步骤2：按角度排序点集
        normASorted = sortByAngle(normASorted);
        normBSorted = sortByAngle(normBSorted);

        // 步骤3：逐点匹配验证（允许旋转）
        return matchWithRotation(normASorted, normBSorted);
    }

    /**
     * Builds a new list and leaves the input unchanged. For example, (0,0),(2,0),(2,2),(0,2) has
     * centre (1,1) and largest distance sqrt(2), so (0,0) becomes (-0.707,-0.707) and every point
     * ends up within the unit circle.
     */
    public static List<PointF> normalize(List<PointF> points) {
        // 计算中心点
        float sumX = 0, sumY = 0;
        for (PointF p : points) {
            sumX += p.x;
            sumY += p.y;
        }
        float centerX = sumX / points.size();
        float centerY = sumY / points.size();

        // 计算最大距离（用于尺度归一化）
        float maxDist = 0;
        for (PointF p : points) {
            // Squared distances are compared inside the loop and a single sqrt is taken
            // afterwards, since squaring keeps the order of non-negative distances.
            float dist = (float) (Math.pow(p.x - centerX, 2) + Math.pow(p.y - centerY, 2));
            maxDist = Math.max(maxDist, dist);
        }
        maxDist = (float) Math.sqrt(maxDist);

        // 归一化所有点
        List<PointF> normalized = new ArrayList<>();
        for (PointF p : points) {
            normalized.add(new PointF(
                    (p.x - centerX) / maxDist,
                    (p.y - centerY) / maxDist
            ));
        }
        return normalized;
    }


    // 排序方法（按相对质心的角度从小到大排序）
    public static List<PointF> sortByAngle(List<PointF> points) {
        // A null or empty list is returned as is; otherwise a sorted copy is returned, so the
        // caller's list keeps its order.
        if (points == null || points.isEmpty()) {
            return points;
        }

        // 1. 计算中心点坐标（取质心）
        float centerX = 0f;
        float centerY = 0f;
        for (PointF p : points) {
            centerX += p.x;
            centerY += p.y;
        }
        centerX /= points.size();
        centerY /= points.size();

        // 2. 按极角排序
        final float finalCenterX = centerX;
        final float finalCenterY = centerY;

        List<PointF> sortedPoints = new ArrayList<>(points);
        sortedPoints.sort((p1, p2) -> compareAngle(new float[]{finalCenterX, finalCenterY}, p1, p2));

        return sortedPoints;
    }

    // 角度比较方法
    private static int compareAngle(float[] center, PointF p1, PointF p2) {
        // atan2 gives angles in (-pi, pi], so the order runs from just below the negative x-axis,
        // through the positive x-axis, and ends on the negative x-axis.
        double angle1 = Math.atan2(p1.y - center[1], p1.x - center[0]);
        double angle2 = Math.atan2(p2.y - center[1], p2.x - center[0]);
        return Double.compare(angle1, angle2);
    }



    // 检查点集是否重合（允许旋转，0-359度）
    public static boolean matchWithRotation(List<PointF> within, List<PointF> input) {
        // Rotates the second list, called input, through 0 to 359 degrees about the origin and
        // compares each result with the unrotated first list. It keeps the smallest Hausdorff
        // distance, which is in normalized units, so 0.05 means 5% of the farthest-point radius.
        // Rotating about the origin only makes sense for centred lists such as normalize returns,
        // and the cost is 360 x 2 x n squared distance computations.
        boolean same=false;

            // 遍历每个旋转角度，取最小豪斯多夫距离
            float minHausdorff = Float.MAX_VALUE;
            for (int angle = 0; angle < 360; angle++) {
                List<PointF> rotatedA = rotatePoints(input, angle);
                float haus = hausdorffDistance(within, rotatedA);
                if(haus<minHausdorff)
                    minHausdorff=haus;
            }
            // Logs the best distance at error level on every call.
            LogUtils.e(minHausdorff+"");
            same=minHausdorff<=0.05f;

        return same;
    }

    // 将数据集中解析后的返回格式为： (lon,lat),(lon,lat),(lon,lat) 的字符串转换为List<PointF>
    public static List<PointF> parsePoints(Context context, String input) {
        // Always returns a list, never null. Null, empty or badly wrapped input gives an empty
        // list with one toast, while each bad point is skipped with its own toast, so a partial
        // list can come back. For example, "(120.1,30.2),(121,31)" yields two points with x as lon
        // and y as lat.
        List<PointF> pointList = new ArrayList<>();

        // 检查输入是否为空或无效
        if (input == null || input.isEmpty()) {
            ToastHelper.showCenterToast(context.getString(R.string.metadata_is_empty));
            LogUtils.e("Input is null or empty");
            return pointList;
        }

        // 去除首尾空白字符
        String cleanedInput = input.trim();

        // 检查是否以括号开头和结尾（至少需要一对括号）
        if (cleanedInput.length() < 2 ||
                !cleanedInput.startsWith("(") ||
                !cleanedInput.endsWith(")")) {
            ToastHelper.showCenterToast(context.getString(R.string.metadata_format_error));

            LogUtils.e("Invalid input format: " + cleanedInput);
            return pointList;
        }

        // 去除首尾的括号
        String content = cleanedInput.substring(1, cleanedInput.length() - 1);
        // 使用正则表达式分割点
        String[] pointStrings = content.split("\\),\\(");

        for (String pointStr : pointStrings) {
            // 清理每个点字符串
            pointStr = pointStr.replace("(", "").replace(")", "").trim();

            String[] coords = pointStr.split(",");
            // A point is accepted only with exactly two comma-separated numbers.
            if (coords.length == 2) {
                try {
                    // 解析坐标值
                    float lon = Float.parseFloat(coords[0].trim());
                    float lat = Float.parseFloat(coords[1].trim());
                    pointList.add(new PointF(lon, lat));
                } catch (NumberFormatException e) {
                    ToastHelper.showCenterToast(context.getString(R.string.dot_format_error));
                    LogUtils.e("Invalid number format in point: " + pointStr);
                }
            } else {
                ToastHelper.showCenterToast(context.getString(R.string.unsupported_dot_format));
                LogUtils.e("Invalid point format: " + pointStr);
            }
        }
        return pointList;
    }

    // 将SparseArray<PointF>转换为List<PointF>
    public static List<PointF> toPointList(SparseArray<PointF> sparseArray) {
        // Values are taken in SparseArray index order, which is ascending key order, and the keys
        // are dropped.
        List<PointF> list = new ArrayList<>();
        for (int i = 0; i < sparseArray.size(); i++) {
            list.add(sparseArray.valueAt(i));
        }
        return list;
    }

    // 旋转点集
    public static List<PointF> rotatePoints(List<PointF> points, float angleDegrees) {
        // Rotates counterclockwise about the origin (with y pointing up) using the standard
        // rotation matrix, building new points. For example, (1,0) at 90 degrees becomes about
        // (0,1), with float rounding.
        List<PointF> rotated = new ArrayList<>();
        float radians = (float) Math.toRadians(angleDegrees);

        for (PointF p : points) {
            float x = (float) (p.x * Math.cos(radians) - p.y * Math.sin(radians));
            float y = (float) (p.x * Math.sin(radians) + p.y * Math.cos(radians));
            rotated.add(new PointF(x, y));
        }
        return rotated;
    }

    /**
     * For each point it finds the nearest point in the other list and keeps the largest such gap,
     * in both directions, then returns the larger of the two. The result is zero only when every
     * point of each list coincides with some point of the other. For example, A = {(0,0),(1,0)}
     * and B = {(0,0)} give max(1, 0) = 1.
     */
    public static float hausdorffDistance(List<PointF> setA, List<PointF> setB) {
        float maxMinA = 0;
        float maxMinB = 0;

        // 计算A到B的最大最小距离
        for (PointF pA : setA) {
            float minDist = Float.MAX_VALUE;
            for (PointF pB : setB) {
                float dist = (float) Math.sqrt(
                        Math.pow(pA.x - pB.x, 2) + Math.pow(pA.y - pB.y, 2)
                );
                minDist = Math.min(minDist, dist);
            }
            maxMinA = Math.max(maxMinA, minDist);
        }

        // 计算B到A的最大最小距离
        for (PointF pB : setB) {
            float minDist = Float.MAX_VALUE;
            for (PointF pA : setA) {
                float dist = (float) Math.sqrt(
                        Math.pow(pB.x - pA.x, 2) + Math.pow(pB.y - pA.y, 2)
                );
                minDist = Math.min(minDist, dist);
            }
            maxMinB = Math.max(maxMinB, minDist);
        }

        return Math.max(maxMinA, maxMinB);
    }




}
