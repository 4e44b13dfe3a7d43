/*
 * Shows the team's equipment as a skinned three-column grid and opens a dialog that matches the
 * item type when a filled cell is tapped. The appear animation shows a loading popup,
 * afterAppearAnimation asks RequestHelper for the team equipment with this fragment as the
 * callback, and onSuccess fills dataList before creating or refreshing TeamPackageAdapter and
 * closing the popup. The click listener and the adapter both read dataList, and the adapter pads
 * the grid to at least 12 cells with empty placeholders. Later getData calls reload only once the
 * adapter exists. Video and audio dialogs are kept so onPause and onDestroy can pause or release
 * playback.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.EquipBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.ImageCacheUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.RequestHelper;

import com.lxj.xpopup.XPopup;

public class TeamPackageFragment extends BaseGameFragment {
    /**
     * Filled only in onSuccess, with available items first and already-used items after; the click
     * listener and the adapter both index into it, so positions match.
     */
    private List<EquipBean> dataList = new ArrayList<>();
    private GridView package_grid;
    /**
     * Stays null until the first successful response, and getData uses that to skip reloading
     * before the first load has finished.
     */
    private TeamPackageAdapter mAdapter;
    private EquipBean mItem;
    /**
     * Set only for video (type 1) and audio (type 2) dialogs; onPause and onDestroy check whether
     * it is showing before they touch Jzvd playback.
     */
    private BasePopupView jzvdPopupView;
    /**
     * Built in appearAnimation and dismissed in onSuccess or onError.
     */
    private LoadingPopupView mLoading;

    /**
     * Shows the exchange badge only for items with canExchange set, using the skin's can-exchange
     * image when the item is active and the can-not-exchange image otherwise. The badge is a
     * square of (screen width minus 61dp) divided by three; on a 1080-pixel screen where dp2px
     * returns 183, that is 897 / 3 = 299 pixels. A null item leaves the badge as it was.
     */
    private void canExchanage(EquipBean item, ImageView package_right_status) {
        if (item == null) {
            return;
        }
        package_right_status.setVisibility(View.GONE);

        if (!item.canExchange) {
            package_right_status.setVisibility(View.GONE);
        } else {
            package_right_status.setVisibility(View.VISIBLE);

            Context mContext = getContext();
            int defaultWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            defaultWidth -= DensityUtil.dp2px(mContext, 61);
            int width = defaultWidth / 3;

            // The cast requires the badge's parent in the cell layout to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) package_right_status.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            package_right_status.setLayoutParams(layoutParams);

            if (item.active){
                SkinResourceLoader.setSkinImage(package_right_status, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());

            }else {
                SkinResourceLoader.setSkinImage(package_right_status, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());

            }
        }
    }

    public static TeamPackageFragment newInstance() {
        return new TeamPackageFragment();
    }

    public TeamPackageFragment() {
        GAME_VIEW_TAG = "team_package";

    }

    /**
     * Builds a pressed-state background from two skin image files and applies it to the view. Each
     * file is under the app's external "skin" folder, in the directory named by the skinId stored
     * in the "skin" MMKV store, then UI_config plus the given path.
     */
    private void setBgDrawable(@NonNull View textView, String clickedImagePath, String normalImagePath) {
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");

        BitmapDrawable clickedBitmapDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + clickedImagePath));
        BitmapDrawable normalBitmapDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + normalImagePath));
        // StateListDrawable picks the first entry whose states match, so the catch-all empty state
        // must be added last. Pressed, focused and disabled views get the clicked image, and all
        // others get the normal one.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, clickedBitmapDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, clickedBitmapDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, clickedBitmapDrawable);
        stateListDrawable.addState(new int[]{}, normalBitmapDrawable);
        textView.setBackground(stateListDrawable);
    }

    /**
     * This page takes no parameters, so calls are ignored.
     */
    @Override
    public void setParameters(Object... params) {
    }

    /**
     * Inflates the page, fixes the grid width, applies the skin to the background, close icon and
     * title, and wires the clicks. The adapter is not attached here; onSuccess does that.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_package, container, false);
        package_grid = rootView.findViewById(R.id.package_grid);

        RelativeLayout titleRl = rootView.findViewById(R.id.titleRl);

        TextView tv_package = rootView.findViewById(R.id.tv_package);
        ImageView iv_back = rootView.findViewById(R.id.iv_back);
        // The grid width starts at 0.904 of ScreenUtils.getScreenWidth(). A value between the XPopupUtils.dp2px results for 428 and
        // 713 snaps down to the lower bound, a larger value shrinks to 60%, and a smaller one is
        // kept. For example, with bounds 1284 and 2139 an input of 1600 gives 1446, which becomes
        // 1284. TeamPackageAdapter repeats this calculation, and the two must stay identical so
        // the cells fit the grid.
        int gridWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int min = XPopupUtils.dp2px(getContext(), 428f);
        int max = XPopupUtils.dp2px(getContext(), 713f);

        if (gridWidth >= min && gridWidth <= max) {
            gridWidth = min;
        } else if (gridWidth > max) {
            gridWidth = (int) (gridWidth * 0.6);
        }

        ViewSizeUtil.setSize(package_grid, gridWidth, 0);


        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getBacPath());
        SkinResourceLoader.setSkinImage(iv_back, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getCloseIconPath());
        SkinResourceLoader.applySkinTextStyle(tv_package, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getTitleText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getTitleText().getTextColor());


        // Time-race trips push the title bar down to a 70dp top margin.
        if (getTrip().isTimeRace()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleRl.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(mActivity, 70);
            titleRl.setLayoutParams(layoutParams);
        }


        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding cells past the end of dataList have no item, so taps on them do nothing.
                if (position >= dataList.size()) return;
                mItem = dataList.get(position);
                showEquipDialog(mItem);
            }
        });
        // The close icon and the back key both leave through disappear().
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> {
            disappear();
        });


        return rootView;
    }

    /**
     * Opens the dialog for the item's type: 1 video, 2 audio, 3 scroll, 4 picture. Other types,
     * including 0 and 5, which the grid can show, open nothing. Only the video and audio popups
     * are stored in jzvdPopupView, so a scroll or picture dialog leaves the earlier reference in
     * place.
     */
    private void showEquipDialog(EquipBean item) {
        switch (item.getIntType()) {
            case 1:
                jzvdPopupView = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 2:
                jzvdPopupView = PopupUtils.showCommonAudioEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            default:
                break;
        }
    }

    /**
     * Starts from the base info, then hides the top bar's back icon and blanks its title, since
     * this layout has its own iv_back and tv_package.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }


    /**
     * Returns true after disappear(), which reports the back press as handled here.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Feeds the grid from the fragment's dataList. The cell size comes from the same grid width
     * that init computes, and it is computed once when the adapter is built.
     */
    class TeamPackageAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;
        /**
         * Every inflated cell is added here and is never removed; getView reuses a cached cell
         * that has no parent when the grid passes no convertView.
         */
        private List<View> mConvertViewCaches = new ArrayList<>();
        private int width;

        public TeamPackageAdapter() {
            mLayoutInflater = LayoutInflater.from(TeamPackageFragment.this.getContext());

            int gridWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int min = XPopupUtils.dp2px(TeamPackageFragment.this.getContext(), 428f);
            int max = XPopupUtils.dp2px(TeamPackageFragment.this.getContext(), 713f);

            if (gridWidth >= min && gridWidth <= max) {
                gridWidth = min;
            } else if (gridWidth > max) {
                gridWidth = (int) (gridWidth * 0.6);
            }

            this.width = gridWidth;
        }

        @Override
        public int getCount() {
            // Pads to 12 cells, so a short list still fills the grid. For example, 5 items give 12
            // cells, 7 of them placeholders, and 15 items give 15.
            if (TeamPackageFragment.this.dataList.size() < 12) return 12;
            return TeamPackageFragment.this.dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return TeamPackageFragment.this.dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A cached cell with no parent is not attached to the grid, so it is free to take this
            // position.
            if (null == convertView) {
                for (View cache : mConvertViewCaches) {
                    if (null == cache.getParent()) {
                        convertView = cache;
                        break;
                    }
                }
            }
            ViewHolder viewHolder;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_grid_package, parent, false);
                viewHolder.package_icon = convertView.findViewById(R.id.package_icon);
                viewHolder.package_right_status = convertView.findViewById(R.id.package_right_status);
                viewHolder.total_piece_number = convertView.findViewById(R.id.total_piece_number);
                viewHolder.equip_name = convertView.findViewById(R.id.tv_team_package_equip);
                viewHolder.rl_equip_team_package = convertView.findViewById(R.id.rl_equip_team_package);

                // Three columns share the grid width less 10 pixels. With width 1284, each cell is
                // (1284 - 10) / 3 = 424 pixels square, the name is 424 * 0.8155 = 345 pixels wide,
                // and the count sits 424 * 0.165 = 69 pixels from the right and bottom.
                int childViewWidth = (this.width - 10) / 3;

                ViewSizeUtil.setSize(viewHolder.rl_equip_team_package, childViewWidth, childViewWidth);
                ViewSizeUtil.setSize(viewHolder.equip_name, (int) (childViewWidth * 0.8155), 0);
                viewHolder.equip_name.setTextSize(12);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.total_piece_number.getLayoutParams();
                layoutParams.rightMargin = (int) (((this.width - 10) / 3) * 0.165);
                layoutParams.bottomMargin = (int) (((this.width - 10) / 3) * 0.165);
                viewHolder.total_piece_number.setLayoutParams(layoutParams);
                SkinResourceLoader.applySkinTextStyle(viewHolder.total_piece_number, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNumText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNumText().getTextColor());
                SkinResourceLoader.applySkinTextStyle(viewHolder.equip_name, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNameText().getTextColor());


                // The background is set only when a cell is inflated; a reused cell keeps the one
                // it already has.
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                setBgDrawable(viewHolder.rl_equip_team_package, skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());

                convertView.setTag(viewHolder);
                mConvertViewCaches.add(convertView);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Positions at or past dataList.size() are the padding cells from getCount and stay
            // null.
            EquipBean item = null;
            if (position < dataList.size()) {
                item = dataList.get(position);
            }
            if (item != null) {
                viewHolder.total_piece_number.setVisibility(View.VISIBLE);
                viewHolder.total_piece_number.setText(String.valueOf(item.count));

                if (StringUtils.isEmpty(item.content)) {

                }
                if (!StringUtils.isEmpty(item.name)) {
                    viewHolder.equip_name.setText(item.name);
                } else {
                    viewHolder.equip_name.setText("");
                }
                // canExchanage hides the badge before it decides, so a reused cell never keeps the
                // badge of a previous item.
                canExchanage(item, viewHolder.package_right_status);
                // Each type gets its own placeholder and error drawable while the cover image
                // loads through the trip's image cache with corner radius 0. Types outside 0 to 5
                // load no image.
                switch (item.getIntType()) {
                    case 0:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                        break;
                    case 1:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                        break;
                    case 2:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                        break;
                    case 3:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                        break;
                    case 4:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                        break;
                    case 5:
                        ImageCacheUtils.loadCachedImageWithRadius(mActivity, getTrip().getMyTripModelId(), viewHolder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                        break;
                }
            } else {
                //占位
                viewHolder.package_icon.setImageResource(0);
                viewHolder.total_piece_number.setVisibility(View.GONE);
                viewHolder.total_piece_number.setText("");
                viewHolder.equip_name.setText("");
                viewHolder.package_right_status.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout rl_equip_team_package;
            ImageView package_icon;
            TextView equip_name;
            TextView total_piece_number;
            ImageView package_right_status;

        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses playback only while a video or audio dialog is on screen.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases all Jzvd players if a video or audio dialog is still showing when the fragment
        // is destroyed.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the loading popup before the base appear animation runs; onSuccess or onError
     * dismisses it later.
     */
    @Override
    protected Animation appearAnimation() {
        // The loading popup is sized from ScreenUtils.getScreenWidth() times 0.24, with a border of XPopupUtils.dp2px(102.72).
        int loadingSize = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int loadingBorderSize = XPopupUtils.dp2px(mActivity, 102.72f);

        // Back presses cannot close this popup, but a tap outside it can.
        mLoading = new XPopup.Builder(mActivity)
                .popupWidth(loadingSize)
                .maxWidth(loadingBorderSize)
                .popupHeight(loadingSize)
                .maxHeight(loadingBorderSize)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .isRequestFocus(true)
                .isViewMode(true)
                .asLoading(null, R.layout.xpopup_trace_loading_dialog);


        View inflate = mLoading.getPopupContentView();
        RelativeLayout relativeLayout = inflate.findViewById(R.id.dialog_bac);
        LottieAnimationView lottieAnimationView = inflate.findViewById(R.id.lottie);

        // The skin background and the skin Lottie file are used only when a trip exists; otherwise
        // the bundled loading.json plays. A repeat count of LottieDrawable.INFINITE loops the animation forever.
        if (getTrip() != null) {
            SkinResourceLoader.setSkinBackground(relativeLayout, SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getBacPath());
            try {
                //主题皮肤存放的本地位置
                int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                String filePath = getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.getSkinBean().getCommonUi().getDialogUi().getLoadingDialogUi().getLoaingLottieIconPath();

                // The skinId string is passed as Lottie's cache key. Either listener loops its
                // animation with no end, and a failed parse falls back to the bundled
                // loading.json.
                LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils.getFileByPath(filePath)), String.valueOf(skinId)).addListener(composition -> {
                    //加载成功
                    lottieAnimationView.setComposition(composition);
                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieAnimationView.playAnimation();
                }).addFailureListener(throwable -> {
                    //加载失败
                    lottieAnimationView.setAnimation("loading.json");
                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                    lottieAnimationView.playAnimation();
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                lottieAnimationView.setAnimation("loading.json");
                lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
                lottieAnimationView.playAnimation();
            }


        } else {
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            lottieAnimationView.playAnimation();
        }

        mLoading.show();
        return super.appearAnimation();
    }

    @Override
    protected void getData() {
        super.getData();
        // Reloads only after the first successful load has created mAdapter, and only while the
        // view and the trip exist. The first request comes from afterAppearAnimation.
        if (rootView != null && getTrip() != null && mAdapter != null) {
            RequestHelper.getInstance().createTeamEquip(getMyTeam(), getTrip(), this);
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // The first request, sent once the appear animation ends; the response arrives in
        // onSuccess or onError.
        RequestHelper.getInstance().createTeamEquip(getMyTeam(), getTrip(), this);
    }

    @Override
    public void onSuccess(String response, String action, int actionId) {
        super.onSuccess(response, action, actionId);
        // Cleared first, so a malformed response leaves the list empty rather than holding stale
        // items.
        dataList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray available = jsonObject.optJSONArray("teamAvailableUseEquip");
            JSONArray alreadyUse = jsonObject.optJSONArray("teamAlreadyUseEquip");
            if (available != null) {
                for (int i = 0, n = available.length(); i < n; i++) {
                    JSONObject optJSONObject = available.optJSONObject(i);
                    // Each JSON element is round-tripped through Gson into an EquipBean, keeping
                    // the server's order.
                    EquipBean item = TasktourApplication.getGson().fromJson(optJSONObject.toString(), EquipBean.class);
                    dataList.add(item);
                }
            }
            if (alreadyUse != null) {
                for (int i = 0, n = alreadyUse.length(); i < n; i++) {
                    JSONObject usedJSONObject = alreadyUse.optJSONObject(i);
                    EquipBean usedItem = TasktourApplication.getGson().fromJson(usedJSONObject.toString(), EquipBean.class);
                    dataList.add(usedItem);
                }
            }

            // The adapter work is posted through the grid's message queue. The first successful
            // response creates and attaches the adapter, and later ones only notify it.
            package_grid.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                        package_grid.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    if (mLoading != null) {
                        mLoading.dismiss();
                    }

                }
            }, 0);


        } catch (JSONException e) {
            e.printStackTrace();
            // dataList is empty now, so the grid is refreshed to match it.
            if (mAdapter != null) {
                package_grid.post(mAdapter::notifyDataSetChanged);
            }
            if (mLoading != null) {
                package_grid.post(mLoading::dismiss);
            }
        }
    }

    /**
     * Only dismisses the loading popup; dataList and the grid keep their previous contents.
     */
    @Override
    public void onError(String message, String action, int actionId) {
        super.onError(message, action, actionId);
        if (mLoading != null) {
            mLoading.dismiss();
        }

    }

}
