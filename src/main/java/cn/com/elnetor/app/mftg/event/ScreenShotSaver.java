/*
 * Receives the AMap screenshot callback and writes the bitmap as a PNG into the app's external
 * mapScreenShot folder. The file name is built from the activity's trip id and the current user's
 * id. Only the two-argument callback does any work.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.Bitmap;

import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.amap.api.maps.AMap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

class ScreenShotSaver implements AMap.OnMapScreenShotListener {
    final GameReviewActivity activity;

    ScreenShotSaver(GameReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int i) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // A null bitmap returns before any file is opened.
        if (bitmap == null) {
            return;
        }

        try {
            // Example: trip 42 and user 7 give map_screen_42_7.png. FileOutputStream truncates the
            // file, so a later shot for the same trip and user replaces the earlier one.
            FileOutputStream fos = new FileOutputStream(activity.getExternalFilesDir("mapScreenShot").getPath()
                    + "/map_screen_"
                    + activity.tripId
                    + "_"
                    + UserInfoBean.getMyInfo().getId()
                    + ".png");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Flush and close are caught separately, so a failed flush still reaches close.
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
