package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * A row of the change-target list: a fugitive, its distance from me and the trackers locked on it.
 */
public class FugitiveDataBean {

    public int userid;
    public String avatar;
    public String name;
    public String oid;
    public int fugitiveStatus;
    public boolean isInvisible;
    public double distance;
    public List<fugitiveBean.DataBean.TrackerListBean> trackerListBeanList;

    public FugitiveDataBean(int userid, String avatar, String name, String oid, int fugitiveStatus, boolean isInvisible, double distance, List<fugitiveBean.DataBean.TrackerListBean> trackerListBeanList) {
        this.userid = userid;
        this.avatar = avatar;
        this.name = name;
        this.oid = oid;
        this.fugitiveStatus = fugitiveStatus;
        this.isInvisible = isInvisible;
        this.distance = distance;
        this.trackerListBeanList = trackerListBeanList;
    }
}
