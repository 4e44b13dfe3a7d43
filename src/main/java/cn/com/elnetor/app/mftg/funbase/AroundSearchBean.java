package cn.com.elnetor.app.mftg.funbase;

/**
 * Reply of the location server's around search; only its location type is used (as a list
 * element type).
 */
public class AroundSearchBean {

    public static class DataBean {

        public static class ResultsBean {

            public static class LocationBean {
            }
        }
    }
}
