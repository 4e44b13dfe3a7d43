// Stand-in for AMap's CustomMapStyleOptions (styles only matter to the native renderer).
package com.amap.api.maps.model;

public class CustomMapStyleOptions {
    private boolean enable;

    public CustomMapStyleOptions setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean isEnable() {
        return enable;
    }
}
