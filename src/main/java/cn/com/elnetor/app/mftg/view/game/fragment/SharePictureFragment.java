/*
 * Shows a trip's saved share image in a tall frame. onCreate reads tripId from the arguments.
 * onViewCreated sizes the frame and image, then loads sharePic.png from that trip's folder under
 * the app's external "resource" directory if the file exists.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.util.XPopupUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SharePictureFragment extends Fragment {
    private ImageView shareIv;
    private RelativeLayout shareRl;
    private long tripId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments tripId stays 0, and a Bundle lacking the key also yields 0.
            tripId = bundle.getLong("tripId");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_picture_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shareRl = view.findViewById(R.id.shareRl);
        shareIv = view.findViewById(R.id.shareIv);

        // 宽度按屏幕比例计算，并限制在范围内
        int pxWith = (int) (ScreenUtils.getScreenWidth() * 0.68);
        // The width starts at 68% of the screen and then follows the same three branches as the
        // other game screens: in range becomes the minimum, above the maximum is cut to 60%, and
        // below the minimum is kept.
        int pxWithMin = XPopupUtils.dp2px(getActivity(), 428);
        int pxWithMax = XPopupUtils.dp2px(getActivity(), 713);
        if (pxWith < pxWithMin || pxWith > pxWithMax) {
            if (pxWith > pxWithMax) {
                pxWith *= 0.60;
            }
        } else
            pxWith = pxWithMin;
        // Frame and image share one size, 2.235 times as tall as wide. For example, 600px wide
        // gives 1341px tall.
        ViewSizeUtil.setSize(shareRl, pxWith, (int) (pxWith * 2.235));
        ViewSizeUtil.setSize(shareIv, pxWith, (int) (pxWith * 2.235));


        String sharePicPath = getActivity().getExternalFilesDir("resource").getPath() + "/" + tripId + "/sharePic.png";
        // A missing file leaves the image view empty. The memory cache is skipped, so each view
        // creation decodes the file again, while disk caching stays automatic.
        if (FileUtils.isFileExists(sharePicPath)) {
            Glide.with(this)
                    .load(sharePicPath)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .into(shareIv);
        }
    }
}
