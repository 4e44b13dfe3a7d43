/*
 * City area that adds a list of counties, starting empty, to the name and id it inherits.
 */
package cn.com.elnetor.app.mftg.view.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city and its counties.
 */
public class City extends County {

    /**
     * getCounties returns this same list, so callers fill it in place.
     */
    private List<County> counties = new ArrayList<>();

    public List<County> getCounties() {
        return counties;
    }
}
