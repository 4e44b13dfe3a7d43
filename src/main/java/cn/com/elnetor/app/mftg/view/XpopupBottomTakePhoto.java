/*
 * Shows a bottom sheet offering take photo, pick from album and cancel, with labels read from a
 * string array, and passes the choice to the listener given at construction before closing itself.
 * The height is capped at 85% of the screen height reported by XPopupUtils.
 */
package cn.com.elnetor.app.mftg.view;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupBottomTakePhoto extends BottomPopupView {
    private TextView cancelTv;
    private TextView takePhotoTv;
    private TextView openAlbumTv;
    private OnTipClickListener mListener;
    public interface OnTipClickListener {
        void onTakePhotoClick();
        void onOpenAlbumClick();
        /**
         * The popup never calls this method; its cancel row only dismisses.
         */
        void onCancelClick();// 暂时不需要
    }


    public XpopupBottomTakePhoto(@NonNull Context context,OnTipClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected int getMaxHeight() {
        return (int) (XPopupUtils.getScreenHeight(getContext()) * .85f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        cancelTv = findViewById(R.id.cancelTv);
        takePhotoTv = findViewById(R.id.takePhotoTv);
        openAlbumTv = findViewById(R.id.openAlbumTv);
        // Only the first two entries are read, so the array needs at least two; fewer throws
        // ArrayIndexOutOfBoundsException in onCreate.
        String[] tips = getResources().getStringArray(R.array.picture_pick);
        takePhotoTv.setText(tips[0]);
        openAlbumTv.setText(tips[1]);
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
        takePhotoTv.setOnClickListener(view -> {
            // A null listener passed to the constructor makes this line throw NullPointerException
            // on click.
            mListener.onTakePhotoClick();
            dismiss();
        });
        openAlbumTv.setOnClickListener(view -> {
            mListener.onOpenAlbumClick();
            dismiss();
        });
    }

    // 完全可见执行
    @Override
    protected void onShow() {
        super.onShow();
    }

    // 完全消失执行
    @Override
    protected void onDismiss() {
        super.onDismiss();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_bottom_take_photo_layout;
    }

}
