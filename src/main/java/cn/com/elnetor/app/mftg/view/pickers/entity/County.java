package cn.com.elnetor.app.mftg.view.pickers.entity;

/**
 * An area of the address data (assets/citys): id and name.
 */
public class County {

    private String areaId;
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
