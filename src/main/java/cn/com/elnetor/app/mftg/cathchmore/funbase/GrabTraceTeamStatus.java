package cn.com.elnetor.app.mftg.cathchmore.funbase;

import java.util.List;

/**
 * Reply of the team status request: the fugitives whose status changed. Field names are the JSON keys.
 */
public class GrabTraceTeamStatus {

    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String image;
        private String name;
        private String oid;

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getOid() {
            return oid;
        }
    }
}
