/*
 * Keeps one helper per process and opens the database only when a session is first requested, so
 * every caller shares a single DaoSession. Both accessors are synchronized, so concurrent first
 * calls cannot create a second helper or a second session.
 */
package cn.com.elnetor.app.mftg.db;

import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.db.greendao.DaoMaster;
import cn.com.elnetor.app.mftg.db.greendao.DaoSession;

/**
 * Opens the app's greenDAO database once and hands out its session.
 */
public class DBHelper {
    private static DBHelper instance;
    private DaoSession session;

    private DBHelper() {
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) instance = new DBHelper();
        return instance;
    }

    public synchronized DaoSession getSession() {
        if (session == null) {
            session = DaoMaster.newDevSession(TasktourApplication.getInstance(), "tasktour.db");
        }
        return session;
    }
}
