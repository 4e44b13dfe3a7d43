/*
 * Empty base for the Rx wrappers; neither constructor stores anything.
 */
package greendao.rx;

import rx.Scheduler;

class RxBase {

    RxBase() {}
    RxBase(Scheduler scheduler) {

    }
}
