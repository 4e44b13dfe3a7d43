/*
 * Decides whether two point sets outline the same shape regardless of position, size, point order
 * and rotation. isSameShape requires equal counts. normalize then moves each set to its centroid
 * and scales it so the farthest point is at distance 1, and sortByAngle orders the points around
 * the centroid. matchWithRotation turns the second set in 1 degree steps, keeps the smallest
 * Hausdorff distance and accepts at or below 0.05. parsePoints builds input lists from text such
 * as (1,2),(3,4) and reports each problem by toast and log; toList takes them from a SparseArray
 * instead.
 */
package cn.com.elnetor.app.mftg.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.SparseArray;

import cn.com.elnetor.app.mftg.R;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PointPatternUtils {

    // 判断两个点集是否形状一致（支持顺序变化和旋转）
    public static boolean isSameShape(List<PointF> list1, List<PointF> list2) {
        // Counts must match because Hausdorff distance alone is 0 for {(0,0),(1,0)} against
        // {(0,0),(0,0),(1,0)}.
        if (list1.size() != list2.size()) return false;
        List<PointF> normalized1 = normalize(list1);
        List<PointF> normalized2 = normalize(list2);
        return matchWithRotation(sortByAngle(normalized1), sortByAngle(normalized2));
    }

    // 计算两个点集之间的豪斯多夫距离
    public static float hausdorffDistance(List<PointF> list1, List<PointF> list2) {
        // Takes the largest nearest-neighbour distance in each direction and returns the larger of
        // the two, comparing every pair. For {(0,0)} against {(3,4),(0,1)}, first-to-second gives
        // 1 and second-to-first gives 5, so the result is 5. An empty list2 with a non-empty list1
        // leaves minDist at Float.MAX_VALUE and returns it; two empty lists return 0.
        float maxFirstToSecond = 0;
        float maxSecondToFirst = 0;

        for (PointF p1 : list1) {
            float minDist = Float.MAX_VALUE;
            for (PointF p2 : list2) {
                float dist = (float) Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
                minDist = Math.min(minDist, dist);
            }
            maxFirstToSecond = Math.max(maxFirstToSecond, minDist);
        }

        for (PointF p2 : list2) {
            float minDist = Float.MAX_VALUE;
            for (PointF p1 : list1) {
                float dist = (float) Math.sqrt(
                        Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2)
                );
                minDist = Math.min(minDist, dist);
            }
            maxSecondToFirst = Math.max(maxSecondToFirst, minDist);
        }

        return Math.max(maxFirstToSecond, maxSecondToFirst);
    }

    /**
     * 将 SparseArray 转换为 List<PointF>
     *
     * @param sparseArray 需要转换的 SparseArray
     * @return 转换后的 List<PointF>
     */
    public static List<PointF> toList(SparseArray<PointF> sparseArray) {
        // Values are copied in index order, which in a SparseArray is ascending key order; the
        // keys themselves are dropped.
        List<PointF> list = new ArrayList<>();
        for (int i = 0; i < sparseArray.size(); i++) {
            list.add(sparseArray.valueAt(i));
        }
        return list;
    }

    /**
     * 比较两个点相对于中心点的角度
     * @param center 数组形式的中心点坐标 [x, y]
     * @param a 第一个点
     * @param b 第二个点
     * @return 角度比较结果：
     *         1 表示点a的角度更大，
     *         -1 表示点b的角度更大，
     *         0 表示两者角度相等
     */
    private static int compareAngle(float[] center, PointF a, PointF b) {
        // atan2 gives angles from -pi to pi, measured from the positive x axis, so ascending order
        // starts just past the negative x axis.
        double aAngle = Math.atan2(a.y - center[1], a.x - center[0]);
        double bAngle = Math.atan2(b.y - center[1], b.x - center[0]);
        return Double.compare(aAngle, bAngle);
    }

    // 归一化处理
    public static List<PointF> normalize(List<PointF> points) {
        // Moves the centroid to the origin and divides by the farthest distance, so size and
        // position no longer matter. For (0,0),(2,0) the centroid is (1,0), the farthest distance
        // is 1, and the result is (-1,0),(1,0). An empty list divides by zero and gives a NaN
        // centroid.
        float centroidX = 0, centroidY = 0;
        for (PointF p : points) {
            centroidX += p.x;
            centroidY += p.y;
        }
        centroidX /= points.size();
        centroidY /= points.size();

        // Squared distances are compared, and only the maximum is square-rooted afterwards.
        float maxDist = 0;
        for (PointF p : points) {
            float dist = (float) (Math.pow(p.x - centroidX, 2) + Math.pow(p.y - centroidY, 2));
            maxDist = Math.max(maxDist, dist);
        }
        // If all points coincide maxDist is 0, and each coordinate becomes 0/0, which is NaN.
        maxDist = (float) Math.sqrt(maxDist);

        List<PointF> newPoints = new ArrayList<>();
        for (PointF p : points) {
            newPoints.add(new PointF((p.x - centroidX) / maxDist, (p.y - centroidY) / maxDist));
        }
        return newPoints;
    }

    public static boolean matchWithRotation(List<PointF> points1, List<PointF> points2) {
        // Only points2 is rotated, about the origin, which after normalize is its centroid. Whole
        // degrees leave at most half a degree of misalignment. That moves a point at radius 1 by
        // about 2 sin(0.25 degrees), roughly 0.0087, well inside the 0.05 limit, which is 5
        // percent of the farthest point's distance.
        float minDist = Float.MAX_VALUE;
        boolean match = false;
        for (int angle = 0; angle < 360; angle++) {
            List<PointF> rotated = rotatePoints(points2, angle);
            float dist = hausdorffDistance(points1, rotated);
            if (dist < minDist) {
                minDist = dist;
            }
        }
        LogUtils.e("" + minDist);
        if (minDist <= 0.05f) {
            match = true;
        }
        return match;
    }

    // 从字符串解析点集
    /**
     * 解析字符串格式的点集为PointF列表
     *
     * @param context 上下文
     * @param input 格式化的点集字符串，例如：
     *              "(12,23),(4.1,7),(-2,3.1)"
     * @return 返回解析后的PointF列表，如果输入为空或格式错误则返回空列表
     */
    public static List<PointF> parsePoints(Context context, String input) {
        // A malformed point shows a toast, is skipped, and parsing goes on, so the result may hold
        // fewer points than the text. Only empty or unbracketed input returns the empty list at
        // once.
        List<PointF> points = new ArrayList<>();

        // 检查输入是否为空
        if (input == null || input.isEmpty()) {
            ToastHelper.showToast(context.getString(R.string.metadata_is_empty));
            LogUtils.e("Input is null or empty");
            return points;
        }

        // 清理输入字符串（去除首尾空白字符）
        input = input.trim();

        // 检查基本格式是否正确
        if (!input.startsWith("(") || !input.endsWith(")") || input.length() < 2) {
            ToastHelper.showToast(context.getString(R.string.metadata_format_error));
            LogUtils.e("Invalid input format: " + input);
            return points;
        }

        // 移除最外层的括号
        input = input.substring(1, input.length() - 1);

        // 分割每个点的字符串
        String[] pointsStr = input.split("\\),\\(");

        // Splitting on the exact text ),( turns (12,23),(4.1,7) into 12,23 and 4.1,7. A space
        // between points defeats it: (1,2), (3,4) stays one piece, becomes 1,2, 3,4, splits into
        // four parts and is dropped.
        for (String pointStr : pointsStr) {
            // 清理每个点字符串中的括号
            pointStr = pointStr.replace("(", "").replace(")", "").trim();

            // 分割x和y坐标
            String[] coords = pointStr.split(",");

            if (coords.length != 2) {
                ToastHelper.showToast(context.getString(R.string.unsupported_dot_format));
                LogUtils.e("Invalid point format: " + pointStr);
                continue;
            }

            try {
                // 解析坐标值
                float x = Float.parseFloat(coords[0].trim());
                float y = Float.parseFloat(coords[1].trim());

                points.add(new PointF(x, y));
            } catch (NumberFormatException e) {
                ToastHelper.showToast(context.getString(R.string.dot_format_error));
                LogUtils.e("Invalid number format in point: " + pointStr);
            }
        }

        return points;
    }


    // 按角度排序
    public static List<PointF> sortByAngle(List<PointF> points) {
        // 空值检查
        if (points == null || points.isEmpty()) {
            // Null or empty input is returned as the same object. Otherwise a copy is sorted, so
            // the caller's list keeps its order.
            return points;
        }

        final float[] center = new float[2]; // [centerX, centerY]

        // 1. 计算中心点
        for (PointF p : points) {
            center[0] += p.x;
            center[1] += p.y;
        }
        center[0] /= points.size();
        center[1] /= points.size();

        // 2. 创建新列表以避免修改原始数据
        List<PointF> sortedPoints = new ArrayList<>(points);

        // 3. 使用Java 8的Lambda表达式进行排序
        sortedPoints.sort((p1, p2) -> compareAngle(center, p1, p2));

        return sortedPoints;
    }

    // 旋转坐标
    public static List<PointF> rotatePoints(List<PointF> points, float angleDegrees) {
        // Rotates about the origin by angleDegrees, counterclockwise in x-right, y-up axes. (1,0)
        // at 90 degrees gives about (0,1), with float rounding leaving a tiny x.
        List<PointF> rotatedPoints = new ArrayList<>();
        float angleRadians = (float) Math.toRadians(angleDegrees);
        for (PointF p : points) {
            float newX = (float) (p.x * Math.cos(angleRadians) - p.y * Math.sin(angleRadians));
            float newY = (float) (p.x * Math.sin(angleRadians) + p.y * Math.cos(angleRadians));
            rotatedPoints.add(new PointF(newX, newY));
        }
        return rotatedPoints;
    }
}
