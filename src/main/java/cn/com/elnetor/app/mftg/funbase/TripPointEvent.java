package cn.com.elnetor.app.mftg.funbase;

/**
 * EventBus event: a spatial map point cloud was picked.
 */
public class TripPointEvent {

    public String spatialJson;

    public TripPointEvent(String spatialJson) {
        this.spatialJson = spatialJson;
    }

    public String getSpatialJson() {
        return spatialJson;
    }
}
