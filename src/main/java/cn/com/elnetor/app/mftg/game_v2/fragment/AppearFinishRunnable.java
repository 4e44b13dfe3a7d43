/*
 * Callback passed to playAppear by TasksListFragment.playListAppear; when run, it plays sound id
 * 36 through the fragment's activity.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import cn.com.elnetor.app.mftg.util.SoundManager;

final class AppearFinishRunnable implements Runnable {
        final TasksListFragment self;

        AppearFinishRunnable(TasksListFragment self) {
            this.self = self;
        }

        @Override
        public void run() {
            SoundManager.getInstance(self.mActivity).playSoundId(36);
        }
    }
