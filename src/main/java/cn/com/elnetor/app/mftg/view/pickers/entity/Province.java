/*
 * Province area that adds a list of cities, starting empty, to the name and id it inherits.
 */
package cn.com.elnetor.app.mftg.view.pickers.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province and its cities.
 */
public class Province extends County {

    /**
     * getCities returns this same list, so callers fill it in place.
     */
    private List<City> cities = new ArrayList<>();

    public List<City> getCities() {
        return cities;
    }
}
