/*
 * Turns rotation-vector sensor readings into a device heading, and turns location updates into
 * bearing and distance to one target or to a list of task targets. Both results are pushed to
 * registered listeners. One lazily created instance holds the sensor manager and two listener
 * slots, and each setter replaces the previous listener. Heading callbacks arrive only after
 * startListening has registered with the sensor, and they stop after stopListening. Target results
 * arrive only when a caller passes a LocationInfo to onTargetUpdate.
 */
package compass;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CompassManager implements SensorEventListener {

    private static CompassManager instance;
    private SensorManager sensorManager;
    private CompassAngleListener angleListener;
    private MultiTargetListener multiTargetListener;

    private CompassManager() {
        sensorManager = (SensorManager) TasktourApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Created on the first call and reused on every later call.
     */
    public static CompassManager getInstance() {
        if (instance == null) {
            instance = new CompassManager();
        }
        return instance;
    }

    /**
     * Returns the bearing in degrees from start to end as atan2 of the longitude difference over
     * the latitude difference, treating raw degree offsets as flat x/y values. A result of 0 is
     * due north and 90 is due east, and results lie in -180 to 180. Example: an end point due west
     * gives atan2(-d, 0) = -90, which callers shift to 270. Returns 0 when either point is null.
     */
    private float calculateBearing(LatLng start, LatLng end) {
        if (start == null || end == null) return 0;
        double lat1 = start.latitude;
        double lat2 = end.latitude;
        double lon1 = start.longitude;
        double lon2 = end.longitude;

        double result = Math.atan2(lon2 - lon1, lat2 - lat1);
        return (float) (result / Math.PI * 180);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // New arrays are made for each event: nine entries for the 3x3 rotation matrix and
            // three for azimuth, pitch and roll.
            float[] rotationMatrix = new float[9];
            float[] orientationAngles = new float[3];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // Swaps the X and Y axes before orientation is read, which changes what the azimuth
            // measures relative to the device.
            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_X, rotationMatrix);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            // getOrientation gives the azimuth in radians between -π and π; after conversion and
            // the shift below it lies in 0 to 360.
            float bearing = (float) Math.toDegrees(orientationAngles[0]);
            if (bearing < 0) {
                bearing += 360;
            }
            if (angleListener != null) {
                // Both listeners get the negated heading, so values run from 0 down to just above
                // -360. For example, an azimuth of -90° becomes 270 and is reported as -270.
                angleListener.onMyAngleChange(-bearing);
            }
            if (multiTargetListener != null) {
                multiTargetListener.onMyAngleChange(-bearing);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnCompassAngleChangeListener(CompassAngleListener angleListener) {
        this.angleListener = angleListener;
    }

    public void setOnMutiTargetChangeListener(MultiTargetListener multiTargetListener) {
        this.multiTargetListener = multiTargetListener;
    }

    public void stopListening() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Fetches the sensor manager again if it is missing. On a device without a rotation vector
     * sensor nothing is registered and no heading callbacks ever arrive.
     */
    public void startListening() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) TasktourApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onTargetUpdate(LocationInfo locationInfo) {

        // Without a current fix, both listeners are told of the error and no bearing is computed.
        if (locationInfo.currentLocation == null) {
            if (angleListener != null) {
                angleListener.onCompassInfoError();
            }
            if (multiTargetListener != null) {
                multiTargetListener.onCompassInfoError();
            }
            return;
        }

        // A single target takes precedence: when it is set, the task list is ignored and only the
        // single-target listener is notified. If both are null, no listener hears anything.
        if (locationInfo.targetLocation != null) {
            float bearing = calculateBearing(locationInfo.currentLocation, locationInfo.targetLocation);
            if (bearing < 0) {
                bearing += 360;
            }

            // The straight-line distance is truncated to a whole number.
            int distance = (int) AMapUtils.calculateLineDistance(locationInfo.currentLocation, locationInfo.targetLocation);

            if (angleListener != null) {
                angleListener.onTargeAngleChange(distance, bearing);
            }

        } else if (locationInfo.locationTasks != null) {

            // Both lists are filled in task order, so index i in each list matches task i passed
            // alongside them.
            List<Integer> distanceList = new ArrayList<>();
            List<Float> angleList = new ArrayList<>();
            for (LocationTaskBean item : locationInfo.locationTasks) {

                LatLng target = new LatLng(item.getLaititude(), item.getLongtitude());
                // Virtual coordinates are used only when both are nonzero; if either is 0, the
                // real coordinates are kept.
                if (item.getVLatitude() != 0 && item.getVLongitude() != 0) {
                    // 如果虚拟经纬度不是0，则优先使用虚拟经纬度
                    target = new LatLng(item.getVLatitude(), item.getVLongitude());
                }

                float targetBearing = calculateBearing(locationInfo.currentLocation, target);
                if (targetBearing < 0) {
                    targetBearing += 360;
                }

                angleList.add(targetBearing);

                int targetDistance = (int) AMapUtils.calculateLineDistance(locationInfo.currentLocation, target);
                distanceList.add(targetDistance);
            }
            // An empty task list still notifies the listener, with two empty lists.
            if (multiTargetListener != null) {
                multiTargetListener.onTargeAngleChange(distanceList, angleList, locationInfo.locationTasks);
            }
        }
    }

    public void onTripUpdate(TripBean tripBean) {

    }

    /**
     * Single-target callbacks: distance and a 0 to 360 bearing come from onTargetUpdate, and the
     * negated heading comes from sensor events.
     */
    public interface CompassAngleListener {
        void onCompassInfoError();

        void onTargeAngleChange(int distance, float angle);

        void onMyAngleChange(float angle);
    }

    public interface MultiTargetListener {
        void onCompassInfoError();

        void onTargeAngleChange(List<Integer> distance, List<Float> angleList, List<LocationTaskBean> locationTaskBeans);

        void onMyAngleChange(float angle);
    }
}
