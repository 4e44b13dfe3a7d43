/*
 * Receives AMap screenshots for GameReviewActivity and writes each non-null one as a PNG at
 * quality 100 into the app's external mapScreenShot directory. The file is named
 * map_screen_<tripId>_<userId>.png, from the activity's tripId and the current user's id, so a
 * later shot for the same trip and user overwrites the earlier file.
 */
package cn.com.elnetor.app.mftg.event;

import android.graphics.Bitmap;

import cn.com.elnetor.app.mftg.funbase.UserInfoBean;

import com.amap.api.maps.AMap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

class MapScreenShotListener implements AMap.OnMapScreenShotListener {

    final GameReviewActivity activity;

    MapScreenShotListener(GameReviewActivity context) {
        activity = context;
    }

    @Override
    public void onMapScreenShot(Bitmap bitmap) {

    }

    @Override
    public void onMapScreenShot(Bitmap bitmap, int status) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        if (null == bitmap) {
            return;
        }
        try {
            // If the file cannot be opened, the error is only logged. Flush and close have their
            // own catch blocks, so close is still attempted after a failed flush.
            FileOutputStream fos = new FileOutputStream(activity.getExternalFilesDir("mapScreenShot").getPath() + "/map_screen_" + activity.tripId + "_" + UserInfoBean.getMyInfo().getId() + ".png");
            boolean b = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            try {
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
