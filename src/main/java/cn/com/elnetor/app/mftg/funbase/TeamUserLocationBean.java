package cn.com.elnetor.app.mftg.funbase;

import java.util.List;

/**
 * Reply of the location server's team-users-location request (code 200 on success): each
 * member's last point. Field names are the JSON keys. DataBean alone is also posted on EventBus
 * after each reply.
 */
public class TeamUserLocationBean {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ResultsBean> results;

        public List<ResultsBean> getResults() {
            return results;
        }

        public static class ResultsBean {
            private String userid;
            private String latitude;
            private String longitude;
            private String headurl;
            private String props;
            private long serverrecvtime;

            public String getUserid() {
                return userid;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getHeadurl() {
                return headurl;
            }

            public String getProps() {
                return props;
            }

            public long getServerrecvtime() {
                return serverrecvtime;
            }
        }
    }
}
