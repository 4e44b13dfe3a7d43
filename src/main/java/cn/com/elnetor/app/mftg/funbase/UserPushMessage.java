/*
 * The server's reply listing a trip's push messages: an error code plus a list of entries, each
 * with a title, text and date, all read straight from JSON.
 */
package cn.com.elnetor.app.mftg.funbase;

import java.util.Date;
import java.util.List;

/**
 * Reply of the trip's push messages. Field names are the JSON keys.
 */
public class UserPushMessage {

    public int error_code;
    public List<DataBean> data;

    public static class DataBean {

        public String title;
        public String message;
        /**
         * Kept as the raw string the server sent; nothing here parses it into a date.
         */
        public String dateTime;

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getDateTime() {
            return dateTime;
        }
    }

    public int getError_code() {
        return error_code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
