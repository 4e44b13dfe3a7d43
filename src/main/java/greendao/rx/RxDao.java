/*
 * Rx wrapper over a greenDAO DAO; the one-argument constructor passes a null Scheduler on.
 */
package greendao.rx;

import rx.Scheduler;

public class RxDao<T, K> extends RxBase {

    public RxDao(org.greenrobot.greendao.AbstractDao<T, K> dao) {
        this(dao, null);
    }

    public RxDao(org.greenrobot.greendao.AbstractDao<T, K> dao, Scheduler scheduler) {
        super(scheduler);
    }
}
