// Stand-in for AMap's CustomMapStyleOptions (style data only matters to the native renderer, so it is not kept).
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

    public CustomMapStyleOptions setStyleId(String styleId) {
        return this;
    }

    public CustomMapStyleOptions setStyleData(byte[] styleData) {
        return this;
    }

    public CustomMapStyleOptions setStyleDataPath(String styleDataPath) {
        return this;
    }

    public CustomMapStyleOptions setStyleExtraData(byte[] styleExtraData) {
        return this;
    }

    public CustomMapStyleOptions setStyleExtraPath(String styleExtraPath) {
        return this;
    }

    public CustomMapStyleOptions setStyleTexturePath(String styleTexturePath) {
        return this;
    }
}
