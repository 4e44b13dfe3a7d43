/*
 * Holds what a fragment asks the top bar to show: back icon mode, title, and the right button's
 * visibility, text and icon.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import androidx.annotation.DrawableRes;

public class TopBarInfo {
    public BackIconStatus backIconStatus;
    public String title;
    public boolean rightButtonVisiable;
    public String rightButtonText;
    @DrawableRes
    public int rightButtonIcon;


    public enum BackIconStatus{
        EXIT_BACK,
        NORMAL_BACK,
        CANCEL_BACK,
        INVISIBLE

    }
}
