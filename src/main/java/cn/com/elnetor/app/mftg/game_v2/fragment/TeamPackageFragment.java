/*
 * Shows the team's equipment in a three-column grid and opens a detail popup when a filled cell is
 * tapped. After the appear animation, and on later getData calls once the adapter exists, it asks
 * HttpRequestHelper.newTeamEquip for the list, with this fragment as the callback. onSuccess
 * rebuilds equipList, then creates or refreshes PackageAdapter on the grid's UI queue. The adapter
 * reads equipList directly and pads the grid to at least 12 cells. Skin images and text styles
 * come from SkinResourceLoader, and appearing or disappearing is reported to the optional intercom
 * listener.
 */
package cn.com.elnetor.app.mftg.game_v2.fragment;

import android.graphics.BitmapFactory;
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
import cn.com.elnetor.app.mftg.util.ImageLoadUtils;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.PopupUtils;
import cn.com.elnetor.app.mftg.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.mftg.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.constants.HttpRequestHelper;
import listener.AppearStateHandler;

public class TeamPackageFragment extends BaseGameFragment {
    private GridView packageGrid;
    private PackageAdapter adapter;
    /**
     * Last tapped equipment; the grid click handler sets it just before its popup opens.
     */
    private EquipBean selectedEquip;
    /**
     * Shared with PackageAdapter, which reads it on every getCount and getView call; onSuccess
     * clears and refills it, so each change must be followed by an adapter refresh.
     */
    private List<EquipBean> equipList = new ArrayList<>();
    private LoadingPopupView loadingPopup;
    /**
     * Holds only the popup from the video or audio dialog; onPause and onDestroy check it to
     * decide whether Jzvd playback needs pausing or releasing.
     */
    private BasePopupView equipPopup;
    /**
     * Optional; it is told (false, true) as the fragment starts appearing and (true, true) just
     * before it disappears.
     */
    private AppearStateHandler intercomListener;

    public TeamPackageFragment() {
        GAME_VIEW_TAG = "team_package";
    }

    public static TeamPackageFragment newInstance() {
        TeamPackageFragment fragment = new TeamPackageFragment();
        return fragment;
    }

    /**
     * Shows the exchange badge only for equipment whose canExchange is set, as a square of one
     * third of the screen width less 61 dp. Active equipment gets the can-exchange skin image and
     * inactive equipment the cannot-exchange one. Null equipment leaves the badge as it was.
     */
    private void canExchanage(EquipBean equipBean, ImageView status) {
        if (equipBean == null) {
            return;
        }
        status.setVisibility(View.GONE);
        if (!equipBean.canExchange) {
            status.setVisibility(View.GONE);
        } else {
            status.setVisibility(View.VISIBLE);
            // Example: a 1080 px wide screen at density 3 gives (1080 - 183) / 3 = 299 px per
            // side.
            int imageItemWidth = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61)) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) status.getLayoutParams();
            layoutParams.width = imageItemWidth;
            layoutParams.height = imageItemWidth;
            status.setLayoutParams(layoutParams);
            if (equipBean.active) {
                SkinResourceLoader.setSkinImage(status, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            } else {
                SkinResourceLoader.setSkinImage(status, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
            }
        }

    }

    /**
     * 列表item点击效果
     */
    private void setBgDrawable(@NonNull View view, String pressPath, String unPressPath) {
        // The skin id stored in the MMKV store named skin selects the folder <external
        // files>/skin/<id>/UI_config. Each path is appended right after UI_config with no
        // separator, so it must bring its own leading one.
        int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
        BitmapDrawable pressDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + pressPath));
        BitmapDrawable unPressDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + unPressPath));
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so pressed, focused and
        // disabled cells show the pressed image. The empty set matches anything, so it has to stay
        // last.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, pressDrawable);
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, pressDrawable);
        stateListDrawable.addState(new int[]{}, unPressDrawable);
        view.setBackground(stateListDrawable);
    }

    /**
     * Call before the fragment appears, so appearAnimation has a listener to report to.
     */
    public void setOnIntercomAppearListener(AppearStateHandler intercomListener) {
        this.intercomListener = intercomListener;
    }

    @Override
    public void setParameters(Object... args) {
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_game_package, container, false);
        packageGrid = rootView.findViewById(R.id.package_grid);

        RelativeLayout titleLayout = rootView.findViewById(R.id.titleRl);
        TextView title = rootView.findViewById(R.id.tv_package);
        ImageView close = rootView.findViewById(R.id.iv_back);

        // Same width rule as the PackageAdapter constructor, and the two must stay in step so the
        // cells divide the grid exactly. Below minWidth the 90.4% width is kept, inside the range
        // it snaps to minWidth, and above it shrinks to 60%. Example: a 2560 px screen at density
        // 2 gives 2314, above the 1426 cap, so the width becomes 1388.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int minWidth = XPopupUtils.dp2px(getContext(), 428);
        int maxWidth = XPopupUtils.dp2px(getContext(), 713);
        if (width >= minWidth && width <= maxWidth) {
            width = minWidth;
        } else if (width > maxWidth) {
            width = (int) (width * 0.6);
        }
        ViewSizeUtil.setSize(packageGrid, width, 0);

        // 设置皮肤
        SkinResourceLoader.setSkinBackground(rootView.findViewById(R.id.rootViewBacRl), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getBacPath());
        SkinResourceLoader.setSkinImage(close, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getCloseIconPath());
        SkinResourceLoader.applySkinText(title, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getTitleText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getTitleText().getTextColor());

        // Time-race trips push the title down by 70 dp.
        if (getTrip().isTimeRace()) {
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            titleLayoutParams.topMargin = DensityUtil.dp2px(mActivity, 70);
            titleLayout.setLayoutParams(titleLayoutParams);
        }
        packageGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getCount pads the grid to 12 cells, so taps on padded cells past the end of the
                // list are ignored.
                if (i >= equipList.size()) {
                    return;
                }
                selectedEquip = equipList.get(i);
                showEquipDialog(selectedEquip);
            }
        });
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        return rootView;
    }

    /**
     * Types 1 and 2 open video and audio popups that are kept in equipPopup, and 3 and 4 open
     * scroll and picture popups that are not kept. Any other type, including 0 and 5, opens
     * nothing.
     */
    private void showEquipDialog(EquipBean selectedEquip) {
        int type = selectedEquip.getIntType();
        switch (type) {
            case 1:
                equipPopup = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), selectedEquip, false);
                break;
            case 2:
                equipPopup = PopupUtils.showCommonNewAudioEquipDialog(mActivity, 1, getTrip(), selectedEquip, false);
                break;
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), selectedEquip, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), selectedEquip, false);
                break;
        }
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // Loads the list each time the appear animation ends; the reply arrives in onSuccess or
        // onError.
        HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), false, this);
    }

    @Override
    protected Animation appearAnimation() {
        if (intercomListener != null) {
            intercomListener.onAppearStateChanged(false, true);
        }
        return super.appearAnimation();
    }

    @Override
    protected void beforeDisappearAnimation() {
        super.beforeDisappearAnimation();
        if (intercomListener != null) {
            intercomListener.onAppearStateChanged(true, true);
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // Skips the request until the view exists, a trip is set and the first response has
        // created the adapter.
        if (rootView == null || getTrip() == null || adapter == null) {
            return;
        }

        HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), false, this);
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        // The layout has its own close icon, so the shared top bar hides its back icon and title.
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Back closes the fragment with its disappear animation and returns true to report the
        // press as handled.
        disappear();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video and audio popups are kept, so a showing equipPopup means Jzvd playback
        // may be active, and all of it is released.
        if (equipPopup != null && equipPopup.isShow()) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onError(String msg, String param, int code) {
        super.onError(msg, param, code);
        // Dismisses the loading popup, if one is set, so a failed request does not leave it on
        // screen.
        if (loadingPopup != null) {
            loadingPopup.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses Jzvd playback while the fragment is paused and a kept popup is showing.
        if (equipPopup != null && equipPopup.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccess(String data, String param, int code) {
        super.onSuccess(data, param, code);

        // The list is cleared first. If parsing throws JSONException it stays empty, the grid is
        // refreshed to match, and the loading popup is left untouched.
        equipList.clear();
        try {
            JSONObject obj = new JSONObject(data);
            // optJSONArray returns null for a missing key, so either list may be absent. Available
            // items are added before already used ones, which fixes their order in the grid.
            JSONArray array = obj.optJSONArray("teamAvailableUseEquip");
            JSONArray array2 = obj.optJSONArray("teamAlreadyUseEquip");

            if (array != null) {
                for (int i = 0, len = array.length(); i < len; i++) {
                    JSONObject objNode = array.optJSONObject(i);
                    // Each entry is turned back into text and mapped to an EquipBean by the app's
                    // shared Gson.
                    EquipBean bean = TasktourApplication.getGson()
                            .fromJson(objNode.toString(), EquipBean.class);
                    equipList.add(bean);
                }
            }
            if (array2 != null) {
                for (int i = 0, len = array2.length(); i < len; i++) {
                    JSONObject objNode = array2.optJSONObject(i);
                    EquipBean bean = TasktourApplication.getGson()
                            .fromJson(objNode.toString(), EquipBean.class);
                    equipList.add(bean);
                }
            }

            // Runs on the grid's UI queue. The first success creates the adapter, which also lets
            // later getData calls fetch again; later successes only notify it.
            packageGrid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter == null) {
                        adapter = new PackageAdapter();
                        packageGrid.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    if (loadingPopup != null) {
                        loadingPopup.dismiss();
                    }
                }
            }, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // Refreshes an existing adapter so the grid matches the cleared list; before the first
            // success there is no adapter to refresh.
            packageGrid.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Inner class, so it reads equipList and the fragment's context and trip directly.
     */
    class PackageAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Every cell this adapter has inflated; a detached one is reused when the grid passes no
         * view to recycle.
         */
        private List<View> convertViews = new ArrayList<>();
        private int gridWidth;

        public PackageAdapter() {
            inflater = LayoutInflater.from(getContext());

            // Must match the width set on the grid in init. Example: a 1080 px screen at density 3
            // gives 976, below minWidth 1284, so it stays 976.
            int width = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int minWidth = XPopupUtils.dp2px(getContext(), 428);
            int maxWidth = XPopupUtils.dp2px(getContext(), 713);
            if (width >= minWidth && width <= maxWidth) {
                width = minWidth;
            } else if (width > maxWidth) {
                width = (int) (width * 0.6);
            }
            gridWidth = width;
        }

        @Override
        public int getCount() {
            // At least 12 cells: 5 items give 12 cells with 7 empty, and 15 items give 15 cells.
            return equipList.size() < 12 ? 12 : equipList.size();
        }

        @Override
        public Object getItem(int i) {
            // Valid only for positions below the list size; padded positions have no item.
            return equipList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Only views without a parent are taken, so a cell still attached to the grid is
                // never handed out twice.
                for (View convertView : convertViews) {
                    if (convertView.getParent() == null) {
                        view = convertView;
                        break;
                    }
                }
            }
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_grid_package, viewGroup, false);
                holder.icon = view.findViewById(R.id.package_icon);
                holder.pieceNumber = view.findViewById(R.id.total_piece_number);
                holder.nameText = view.findViewById(R.id.tv_team_package_equip);
                holder.layout = view.findViewById(R.id.rl_equip_team_package);
                holder.rightStatus = view.findViewById(R.id.package_right_status);

                int margin = 10;
                // Three square cells share gridWidth less 10 px. Example: 976 gives (976 - 10) / 3
                // = 322 px per cell, a name width of 262 px and count margins of 53 px.
                int itemWidth = (gridWidth - margin) / 3;
                ViewSizeUtil.setSize(holder.layout, itemWidth, itemWidth);
                ViewSizeUtil.setSize(holder.nameText, (int) (itemWidth * 0.8155), 0);
                // setTextSize without a unit is in sp.
                holder.nameText.setTextSize(12);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.pieceNumber.getLayoutParams();
                lp.rightMargin = (int) (itemWidth * 0.165);
                lp.bottomMargin = (int) (itemWidth * 0.165);
                holder.pieceNumber.setLayoutParams(lp);
                // 设置皮肤
                SkinResourceLoader.applySkinText(holder.pieceNumber, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNumText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNumText().getTextColor());
                SkinResourceLoader.applySkinText(holder.nameText, SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNameText().getTextType(), SkinResourceLoader.getSkinBean().getCommonUi().getPackageUi().getNameText().getTextColor());
                SkinBean skinBean = SkinResourceLoader.getSkinBean();
                // The whole cell gets press feedback from the skin's clicked and normal images.
                setBgDrawable(holder.layout, skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());
                // The holder is stored as the tag, so a reused cell skips the lookups and sizing
                // above.
                view.setTag(holder);
                convertViews.add(view);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            EquipBean comaldeEquip = null;
            // Positions past the end of the list are padding cells and stay null.
            if (i < equipList.size()) {
                comaldeEquip = equipList.get(i);
            }

            if (comaldeEquip != null) {
                holder.pieceNumber.setVisibility(View.VISIBLE);
                holder.pieceNumber.setText(String.valueOf(comaldeEquip.count));
                if (!StringUtils.isEmpty(comaldeEquip.content)) {

                } else {

                }
                if (!StringUtils.isEmpty(comaldeEquip.name)) {
                    holder.nameText.setText(comaldeEquip.name);
                } else {
                    holder.nameText.setText("");
                }
                // Updates the exchange badge, which is also resized when shown.
                canExchanage(comaldeEquip, holder.rightStatus);
                // Types 0 to 5 each load the cover image with their own drawable as placeholder
                // and error image; other types leave the icon as it was.
                switch (comaldeEquip.getIntType()) {
                    case 0:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                        break;
                    case 1:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                        break;
                    case 2:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                        break;
                    case 3:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                        break;
                    case 4:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                        break;
                    case 5:
                        ImageLoadUtils.loadImageWithResId(mActivity,
                                getTrip().getMyTripModelId(), holder.icon, CommonUtil.getImagePath(comaldeEquip.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                        break;
                }
            } else {
                // Padding cells clear every field, so a reused view shows nothing from its earlier
                // item.
                holder.icon.setImageResource(0);
                holder.pieceNumber.setVisibility(View.GONE);
                holder.pieceNumber.setText("");
                holder.nameText.setText("");
                holder.rightStatus.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Child views of one cell, kept in that cell's tag.
         */
        class ViewHolder {
            ImageView icon;
            TextView pieceNumber;
            TextView nameText;
            RelativeLayout layout;
            ImageView rightStatus;
        }
    }

}
