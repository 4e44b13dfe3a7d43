/*
 * Mutable holder for wheel divider settings, visible by default, with no shadow and a light grey
 * colour.
 */
package cn.com.elnetor.app.mftg.view.pickers.common;

import android.graphics.Color;

/**
 * Divider lines of a wheel: shown or not, colour, shadow behind the selected row.
 */
public class LineConfig {

    public enum DividerType {
        FILL, WRAP, SQUARE
    }

    /**
     * These defaults stay in force until a setter is called.
     */
    private boolean visible = true;
    private boolean shadowVisible;
    private int color = Color.LTGRAY;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    public boolean isShadowVisible() {
        return shadowVisible;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
