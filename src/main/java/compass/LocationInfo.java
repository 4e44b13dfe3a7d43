/*
 * Plain mutable holder handed to onTargetUpdate: the current position, plus either one target
 * (checked first) or a list of task targets.
 */
package compass;

import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocationInfo {
    public LatLng currentLocation;
    public LatLng targetLocation;
    public String targetName;
    public String targetAddress;
    public long timestamp;
    public long range;
    public List<LocationTaskBean> locationTasks;
}
