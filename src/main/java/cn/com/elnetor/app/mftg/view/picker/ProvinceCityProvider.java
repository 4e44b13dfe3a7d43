/*
 * Parses a JSON array of provinces, each with a "name" and an optional "cityList" of objects with
 * a "name", into two parallel lists where cityList entry i holds the cities of provinceList entry
 * i. The lists are then served as a two-level linkage: the first level is shown, and the third is
 * hidden and always empty. Any parse exception is caught and printed, leaving the lists with
 * whatever was added before it, possibly nothing.
 */
package cn.com.elnetor.app.mftg.view.picker;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;

/**
 * 描述：自定义省市联动的数据提供者实现类。
 */
public class ProvinceCityProvider implements LinkageProvider {
    private final List<String> provinceList = new ArrayList<>();
    private final List<List<String>> cityList = new ArrayList<>();

    public ProvinceCityProvider(String json){
        // 只解析省市数据，不含区县
        parseJson(json);
    }

    /**
     * 解析省市数据json文件，获取省数据列表及与之对应的市数据列表
     */
    private void parseJson(String json){
        try {
            JSONArray jsonArray = new JSONArray(json);
            // For [{"name":"A","cityList":[{"name":"a1"}]},{"name":"B"}] this yields provinces [A,
            // B] and cities [[a1], []].
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObj = jsonArray.getJSONObject(i);
                // 提取省名称
                String provinceName = provinceObj.optString("name");
                provinceList.add(provinceName);
                // 提取该省下属的市名称
                List<String> currCityList = new ArrayList<>();
                JSONArray cityArray = provinceObj.optJSONArray("cityList");
                if (cityArray != null) {
                    for (int j = 0; j < cityArray.length(); j++) {
                        JSONObject cityObj = cityArray.getJSONObject(j);
                        String cityName = cityObj.optString("name");
                        currCityList.add(cityName);
                    }
                }
                // Added even when empty, so a province without cities still owns a city slot at
                // the same index.
                cityList.add(currCityList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean firstLevelVisible() {
        return true;
    }

    @Override
    public boolean thirdLevelVisible() {
        return false;
    }

    @Override
    public @NonNull
    List<String> provideFirstData() {
        // Returns the internal list itself, so changes made by a caller alter the provider's data.
        return provinceList;
    }

    @Override
    public @NonNull
    List<String> linkageSecondData(int firstIndex) {
        // An out-of-range index, such as -1 when no province is selected, yields a fresh empty
        // list instead of throwing.
        if (firstIndex >= 0 && firstIndex < cityList.size()) {
            return cityList.get(firstIndex);
        }
        return new ArrayList<>();
    }

    @Override
    public @NonNull
    List<String> linkageThirdData(int firstIndex, int secondIndex) {
        return new ArrayList<>();
    }

    @Override
    public int findFirstIndex(Object firstValue) {
        // indexOf uses equals, so an unknown or null name gives -1.
        return provinceList.indexOf(firstValue);
    }

    @Override
    public int findSecondIndex(int firstIndex, Object secondValue) {
        if (firstIndex >= 0 && firstIndex < cityList.size()) {
            return cityList.get(firstIndex).indexOf(secondValue);
        }
        // An invalid province index gives 0, while an unknown city within a valid province gives
        // -1 from indexOf.
        return 0;
    }

    @Override
    public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
        return 0;
    }
}
