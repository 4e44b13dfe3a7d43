package greendao.rx;

import rx.Scheduler;

public class RxDatabase extends RxBase {

    /**
     * Uses the implicit RxBase() constructor; the other form calls RxBase(Scheduler).
     */
    public RxDatabase(org.greenrobot.greendao.c_2 database) {}

    public RxDatabase(org.greenrobot.greendao.c_2 database, Scheduler scheduler) {
        super(scheduler);
    }
}
