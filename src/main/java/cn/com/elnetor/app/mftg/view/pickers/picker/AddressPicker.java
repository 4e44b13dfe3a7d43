/*
 * Builds three linked wheels: provinces, the chosen province's cities, and the chosen city's
 * counties. The province and county wheels can be left out. Three indices hold the selection.
 * setSelectedItem sets them by name before the wheels are built, makeWheels loads the wheels from
 * them, and each pick resets the lower indices to 0 and refills the wheels below it. onConfirm
 * turns the indices back into objects for the linkage listener.
 */
package cn.com.elnetor.app.mftg.view.pickers.picker;

import android.app.Activity;

import cn.com.elnetor.app.mftg.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.mftg.view.pickers.entity.City;
import cn.com.elnetor.app.mftg.view.pickers.entity.County;
import cn.com.elnetor.app.mftg.view.pickers.entity.Province;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnLinkageListener;
import cn.com.elnetor.app.mftg.view.pickers.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, a city of it and (unless hidden) a county of the city.
 */
public class AddressPicker extends WheelPicker {

    private final List<Province> provinces;
    private boolean hideProvince;
    private boolean hideCounty;
    /**
     * Selection indices into provinces, the current province's cities, and the current city's
     * counties.
     */
    private int provinceIndex;
    private int cityIndex;
    private int countyIndex;
    private WheelView cityWheel;
    private WheelView countyWheel;
    private OnLinkageListener onLinkageListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        onLinkageListener = listener;
    }

    public void setSelectedItem(String province, String city, String county) {
        // An unknown or null name gives -1, taken as 0. Each lookup uses the index just set, so a
        // city not in the chosen province falls back to that province's first city.
        provinceIndex = Math.max(0, indexOfName(provinces, province));
        List<City> cities = cities();
        cityIndex = Math.max(0, indexOfName(cities, city));
        countyIndex = Math.max(0, indexOfName(counties(), county));
    }

    private static int indexOfName(List<? extends County> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            // Areas with a null name are skipped, and matching is exact and case-sensitive.
            if (areas.get(i).getAreaName() != null && areas.get(i).getAreaName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private List<City> cities() {
        // An empty province list yields a fresh empty list instead of failing on get;
        // provinceIndex must be in range otherwise.
        return provinces.isEmpty() ? new ArrayList<City>() : provinces.get(provinceIndex).getCities();
    }

    private List<County> counties() {
        List<City> cities = cities();
        // Clamping cityIndex here lets counties be found even while the city index is stale.
        return cities.isEmpty() ? new ArrayList<County>() : cities.get(Math.min(cityIndex, cities.size() - 1)).getCounties();
    }

    private void fillCities() {
        // Clamps to the new list: with 3 cities and cityIndex 5 it becomes 2, and an empty list
        // gives 0.
        cityIndex = Math.min(cityIndex, Math.max(cities().size() - 1, 0));
        cityWheel.setAdapter(new ArrayWheelAdapter<>(cities()));
        cityWheel.setCurrentItem(cityIndex);
        // Counties depend on the city, so they are refilled every time the cities are.
        fillCounties();
    }

    private void fillCounties() {
        countyIndex = Math.min(countyIndex, Math.max(counties().size() - 1, 0));
        countyWheel.setAdapter(new ArrayWheelAdapter<>(counties()));
        countyWheel.setCurrentItem(countyIndex);
    }

    @Override
    protected List<WheelView> makeWheels() {
        // All three wheels are always built and wired, so the indices stay linked even for hidden
        // columns; only the returned list leaves them out.
        WheelView provinceWheel = newWheel();
        cityWheel = newWheel();
        countyWheel = newWheel();
        provinceWheel.setAdapter(new ArrayWheelAdapter<>(provinces));
        provinceWheel.setCurrentItem(provinceIndex);
        // fillCities also fills counties, so all three wheels start on the preset indices.
        fillCities();
        provinceWheel.setOnItemPickListener(new OnItemPickListener<Province>() {
            @Override
            public void onItemPicked(int index, Province item) {
                provinceIndex = index;
                // A new province resets the city and county to their first entries.
                cityIndex = 0;
                countyIndex = 0;
                fillCities();
            }
        });
        cityWheel.setOnItemPickListener(new OnItemPickListener<City>() {
            @Override
            public void onItemPicked(int index, City item) {
                cityIndex = index;
                countyIndex = 0;
                fillCounties();
            }
        });
        countyWheel.setOnItemPickListener(new OnItemPickListener<County>() {
            @Override
            public void onItemPicked(int index, County item) {
                countyIndex = index;
            }
        });
        List<WheelView> wheels = new ArrayList<>();
        if (!hideProvince) {
            wheels.add(provinceWheel);
        }
        wheels.add(cityWheel);
        if (!hideCounty) {
            wheels.add(countyWheel);
        }
        return wheels;
    }

    @Override
    protected void onConfirm() {
        // Nothing is reported without a listener, provinces, or cities in the chosen province.
        if (onLinkageListener == null || provinces.isEmpty() || cities().isEmpty()) {
            return;
        }
        Province province = provinces.get(provinceIndex);
        City city = cities().get(cityIndex);
        // county is null when its column is hidden or the chosen city has no counties.
        County county = hideCounty || counties().isEmpty() ? null : counties().get(countyIndex);
        onLinkageListener.onAddressPicked(province, city, county);
    }
}
