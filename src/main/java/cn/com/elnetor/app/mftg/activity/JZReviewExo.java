package cn.com.elnetor.app.mftg.activity;

import cn.jzvd.Jzvd;

/**
 * ExoPlayer engine of the game review player.
 */
public class JZReviewExo extends JZMediaExo {

    public JZReviewExo(Jzvd jzvd) {
        super(jzvd);
    }
}
