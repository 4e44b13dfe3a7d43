/*
 * Loads a region list from a bundled asset off the main thread, then shows a wheel-style address
 * picker over the given activity. execute() takes up to three preselected names (province, city,
 * county), which doInBackground stores and onPostExecute hands to the picker while a progress
 * dialog covers the load. Set the callback before execute: onPostExecute uses it both as the
 * picker's linkage listener and for the onEmpty signal when nothing was parsed.
 */
package cn.com.elnetor.app.mftg.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.view.pickers.entity.Province;
import cn.com.elnetor.app.mftg.view.pickers.listeners.OnLinkageListener;
import cn.com.elnetor.app.mftg.view.pickers.picker.AddressPicker;
import cn.com.elnetor.app.mftg.view.pickers.util.ConvertUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class AddressLoadTask extends AsyncTask<String, Void, ArrayList<Province>> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private AddressLoadCallback callback;
    
    /**
     * Preselection names, empty by default; doInBackground overwrites them from its arguments and
     * onPostExecute passes them to setSelectedItem.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    
    /**
     * Adds onEmpty to the picker's linkage listener; it is called instead of showing the picker
     * when the parsed list has no entries.
     */
    public interface AddressLoadCallback extends OnLinkageListener {
        
        void onEmpty();
        
    }

    public AddressLoadTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.initializing_data), true, true);
    }

    @Override
    protected ArrayList<Province> doInBackground(String... params) {
        if (params != null) {
            // Only 1, 2 or 3 arguments are used, filled left to right: execute("A", "B") sets
            // province and city and leaves county empty, while zero or more than three arguments
            // keep all three defaults.
            switch (params.length) {
                case 1:
                    province = params[0];
                    break;
                    
                case 2:
                    province = params[0];
                    city = params[1];
                    break;
                    
                case 3:
                    province = params[0];
                    city = params[1];
                    county = params[2];
                    break;
            }
        }
        
        ArrayList<Province> data = new ArrayList<>();
        
        // Any failure opening or parsing the asset is printed and swallowed, so the list stays
        // empty and onPostExecute takes the onEmpty path.
        try {
            String json = ConvertUtils.toString(activity.getAssets().open("citys"));
            // The anonymous TypeToken subclass keeps the generic element type so Gson builds
            // Province objects rather than generic maps.
            Type type = new TypeToken<ArrayList<Province>>() {
            }.getType();
            data.addAll((ArrayList<Province>)TasktourApplication.getGson().fromJson(json, type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return data;
    }

    @Override
    protected void onPostExecute(ArrayList<Province> result) {
        // Runs on the main thread after the load, and the dialog is dismissed in both outcomes.
        progressDialog.dismiss();
        if (result.size() > 0) {
            AddressPicker picker = new AddressPicker(activity, result);
            picker.setHideProvince(hideProvince);
            picker.setHideCounty(hideCounty);
            picker.setCanLoop(true);
            picker.setWheelModeEnable(true);
            // Two columns when the county wheel is hidden, otherwise three; 2/8, 3/8 and 3/8 come
            // to 0.25, 0.375 and 0.375, which sum to 1.
            if (hideCounty) {
                picker.setColumnWeight(1 / 3.0f, 2 / 3.0f);//省级占1/3，地级占2/3
            } else {
                picker.setColumnWeight(2 / 8.0f, 3 / 8.0f, 3 / 8.0f);//省、地、县按2:3:3分配
            }
            picker.setSelectedItem(province, city, county);
            picker.setOnLinkageListener(callback);
            picker.show();
        } else {
            callback.onEmpty();
        }
    }
    
    public void setCallback(AddressLoadCallback callback) {
        this.callback = callback;
    }
    
    public void setHideCounty(boolean hideCounty){
        this.hideCounty = hideCounty;
    }
    
    public void setHideProvince(boolean hideProvince){
        this.hideProvince = hideProvince;
    }
}
