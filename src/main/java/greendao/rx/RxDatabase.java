/*
 * Rx wrapper over a greenDAO session; only the two-argument constructor hands its Scheduler to
 * RxBase.
 */
package greendao.rx;

import rx.Scheduler;
import org.greenrobot.greendao.AbstractDaoSession;

public class RxDatabase extends RxBase {

    public RxDatabase(AbstractDaoSession database) {}

    public RxDatabase(AbstractDaoSession database, Scheduler scheduler) {
        super(scheduler);
    }
}
