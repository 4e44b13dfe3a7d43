/*
 * Shows the clues returned by an OnRequestClueInfoListener as a list of skinned cards, with a
 * header giving the number of new clues. When the appear animation ends, afterAppearAnimation
 * pulls the list into dataList, which the inner ClueAdapter reads directly. Later, getData pulls
 * the list again and closes the screen if the count differs from oldCount. maxAnimationNumber is
 * shared by these methods and getView: it says how many upcoming row binds slide in, and each
 * animated bind uses one up. A card's button either opens a story dialog built from JSON in the
 * task or asks the appear listener for the task detail screen.
 */
package cn.com.elnetor.app.mftg.view.game.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.util.DensityUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.util.AnimationHelper;
import cn.com.elnetor.app.mftg.util.ViewSizeUtil;
import cn.com.elnetor.app.mftg.view.game.listener.OnFragmentAppearListener;
import cn.com.elnetor.app.mftg.view.game.listener.OnRequestClueInfoListener;
import cn.com.elnetor.app.mftg.view.plot.PlotBean;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.Story;

import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;

public class NewClueFragment extends BaseGameFragment {

    private ListView clue_list;
    private ClueAdapter mAdpater;
    protected OnRequestClueInfoListener mListener;
    /**
     * Reassigned on each pull from mListener. ClueAdapter reads this field directly, so each
     * reassignment is followed by notifyDataSetChanged or by creating the adapter.
     */
    private List<TaskBean> dataList;
    private RelativeLayout clue_top;

    /**
     * 记录当前新线索数量
     */
    private int oldCount;

    public NewClueFragment() {
        this.GAME_VIEW_TAG = "clue";
    }

    /**
     * The listener goes into a field rather than the arguments Bundle. A fragment rebuilt through
     * the no-arg constructor therefore has mListener null, and afterAppearAnimation then only
     * closes it.
     */
    public static NewClueFragment newInstance(OnRequestClueInfoListener listener) {
        NewClueFragment fragment = new NewClueFragment();
        fragment.mListener = listener;

        return fragment;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_clue, container, false);
        clue_list = rootView.findViewById(R.id.clue_list);
        SkinBean skinBean = SkinResourceLoader.getSkinBean();
        SkinResourceLoader.setSkinBackground(rootView,skinBean.getMapUi().getNewClueUi().getBacResourceImagePath());

        // 宽度按屏幕比例计算，并限制在范围内
        int pxWith = (int) (ScreenUtils.getScreenWidth() * 0.904);
        // The branches work like this: a width between pxWithMin and pxWithMax is replaced by
        // pxWithMin, one above pxWithMax is cut to 60% (truncated to int), and one below pxWithMin
        // is kept. At density 3, min is 1284 and max is 2139. A 2000px screen gives 1808, which
        // becomes 1284, while a 2560px screen gives 2314, which becomes 1388.
        int pxWithMin = XPopupUtils.dp2px(mActivity, 428);
        int pxWithMax = XPopupUtils.dp2px(mActivity, 713);
        if (pxWith < pxWithMin || pxWith > pxWithMax) {
            if (pxWith > pxWithMax) {
                pxWith *= 0.60;
            }
        } else
            pxWith = pxWithMin;

        int pxHeight = ScreenUtils.getScreenHeight();
        // The list takes the full screen height and the width chosen above.
        ViewSizeUtil.setSize(clue_list, pxWith, pxHeight);
        ViewSizeUtil.setMargins("RelativeLayout", clue_list, 30, 0, 14, 18);

        LinearLayout clue_number_layer = rootView.findViewById(R.id.clue_number_layer);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clue_number_layer.getLayoutParams();
        // In a time-race trip the count header is pushed down 25dp. Otherwise its layout params
        // are reapplied unchanged.
        if (null != getTrip() && getTrip().isTimeRace()) {
            params.topMargin = DensityUtil.dp2px(mActivity, 25);
        }
        clue_number_layer.setLayoutParams(params);

        return rootView;
    }

    // 动画播放最大个数（后面剩余的直接显示）
    private int maxAnimationNumber = 0;


    @Override
    public void afterAppearAnimation() {
        if (mListener != null) {
            dataList = mListener.requestClueInfo();
            // The adapter is created only once. Later appearances reuse it and rebind it to the
            // newly pulled dataList.
            if (mAdpater == null) {
                mAdpater = new ClueAdapter();
                clue_list.setAdapter(mAdpater);
            }
            else {
                mAdpater.notifyDataSetChanged();
            }
            TextView clue_number = rootView.findViewById(R.id.clue_number);
            clue_number.setText(mAdpater.getCount() + getString(R.string.number_new_clue));
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.applySkinTextStyle(clue_number,skinBean.getMapUi().getNewClueUi().getTitleText().getTextType(),skinBean.getMapUi().getNewClueUi().getTitleText().getTextColor());
            // Baseline that getData compares against to tell whether the clue count changed while
            // shown.
            oldCount = mAdpater.getCount();

            // An empty list closes the screen, but only when an appear listener is set. The method
            // still goes on to set maxAnimationNumber.
            if (mAdpater.getCount() == 0 && mFragmentAppearListener != null) {
                disappear();
            }

            // Caps the slide-in animation at four row binds. With 2 clues both animate. With 7
            // clues, four animate and the other three appear directly.
            if (mAdpater.getCount() < 4)
            {
                maxAnimationNumber = mAdpater.getCount();
            }
            else
            {
                maxAnimationNumber = 4;
            }
        }
        else {
            // Without a clue source nothing can be listed, so the screen closes if an appear
            // listener is set.
            if (mFragmentAppearListener != null) {
                disappear();
            }
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // Does nothing before init has built rootView, and refreshes nothing before
        // afterAppearAnimation has created the adapter.
        if (rootView == null) {
            return;
        }
        if (mAdpater != null) {
            if (mListener != null) {
                dataList = mListener.requestClueInfo();
            }
            mAdpater.notifyDataSetChanged();
            TextView clue_number = rootView.findViewById(R.id.clue_number);
            clue_number.setText(mAdpater.getCount() + getString(R.string.number_new_clue));
            // A count different from the one recorded at appearance closes the screen. oldCount is
            // not updated here, so every refresh compares against the appearance-time count.
            if (oldCount != mAdpater.getCount()) {
                if (mFragmentAppearListener != null) {
                    disappear();
                }
            }
            else
            {
                // Same count: rows rebound after this refresh show without replaying the slide-in.
                maxAnimationNumber = 0;
            }
        }
    }

    @Override
    public boolean handleBack() {
        // Back always closes this screen and reports the press as consumed.
        disappear();
        return true;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // Starts from the base top-bar info and forces the normal back icon.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public void setParameters(Object... objects) {

    }


    /**
     * Reads the enclosing fragment's dataList on every call, so a reassigned field shows up after
     * the next notifyDataSetChanged.
     */
    class ClueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A list not yet pulled counts as empty rather than failing.
            if (null == dataList) {
                return 0;
            }
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            if (null == dataList) {
                return null;
            }
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // item_clue is inflated only when no recycled view is offered, and its children are
            // cached in a ViewHolder tag. Recycled views reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_clue, null);
                holder = new ViewHolder();
                holder.rootViewRl = convertView.findViewById(R.id.rootViewRl);
                holder.cule_title = (TextView) convertView.findViewById(R.id.cule_title);
                holder.cule_description = (TextView) convertView.findViewById(R.id.cule_description);
                holder.unlock_clue_btn = (ImageView) convertView.findViewById(R.id.unlock_clue_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 宽度按屏幕比例计算，并限制在范围内
            int pxWith = (int) (ScreenUtils.getScreenWidth() * 0.904);
            // Same width rule as in init, so each card matches the list width.
            int pxWithMin = XPopupUtils.dp2px(mActivity, 428);
            int pxWithMax = XPopupUtils.dp2px(mActivity, 713);
            if (pxWith < pxWithMin || pxWith > pxWithMax) {
                if (pxWith > pxWithMax) {
                    pxWith *= 0.60;
                }
            } else
                pxWith = pxWithMin;

            // Card height is 45.2% of the width, so a 1284px card is 580px tall. The button is 34%
            // of that width by 25% of that height, here 436 by 145.
            int pxHeight1 = (int) (pxWith * 0.452);
            ViewSizeUtil.setSize(holder.rootViewRl, pxWith, pxHeight1);
            ViewSizeUtil.setSize(holder.unlock_clue_btn, (int) (pxWith * 0.34), (int) (pxHeight1 * 0.25));
            ViewSizeUtil.setMargins("RelativeLayout", holder.cule_title, (int) (pxHeight1 * 0.112), 0, (int) (pxWith * 0.14), (int) (pxWith * 0.13));
            ViewSizeUtil.setMargins("RelativeLayout", holder.cule_description, (int) (pxHeight1 * 0.10), 0, (int) (pxWith * 0.05), (int) (pxWith * 0.05));
            ViewSizeUtil.setMargins("RelativeLayout", holder.unlock_clue_btn, 0, (int) (pxHeight1 * 0.08), 0, 0);

            // Skin background, text styles and button image are applied on every bind, because a
            // recycled view may have shown any row.
            SkinBean skinBean = SkinResourceLoader.getSkinBean();
            SkinResourceLoader.setSkinBackground(convertView,skinBean.getMapUi().getNewClueUi().getClueCard().getCardBacResourceImagePath());
            SkinResourceLoader.applySkinTextStyle(holder.cule_title, skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleText().getTextType(), skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleText().getTextColor());
            SkinResourceLoader.applySkinTextStyle(holder.cule_description, skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleContent().getTextType(),skinBean.getMapUi().getNewClueUi().getClueCard().getCardTitleContent().getTextColor());
            SkinResourceLoader.setSkinImage(holder.unlock_clue_btn,skinBean.getMapUi().getNewClueUi().getButtonjkxsPath());
            final TaskBean taskBean = dataList.get(position);
            // An empty or null description falls back to the generic new-clue title.
            if (TextUtils.isEmpty(taskBean.description)) {
                holder.cule_title.setText(getContext().getString(R.string.new_clue));
            }
            else {
                holder.cule_title.setText(taskBean.description);
            }
            holder.cule_description.setText(taskBean.question);
            holder.unlock_clue_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Story tasks open the plot dialog in place. Any other type asks the appear
                    // listener for the "task_detail" screen with this task.
                    if ("STORY".equals(taskBean.type)) {
                        jumpAlonePlot(taskBean);
                    } else {
                        OnFragmentAppearListener listener = mFragmentAppearListener;
                        if (listener != null) {
                            listener.requestAppear("task_detail",true, false, taskBean);
                        }
                    }

                }
            });

            // While the budget lasts, each bind slides its row in from the bottom and spends one
            // unit. With a budget of 4, the fifth bind onward shows without animation.
            if (maxAnimationNumber > 0) {
                AnimationHelper.showFromBottomWithDistance(convertView,150,0,null,4);
                maxAnimationNumber--;
            }

            return convertView;
        }

        final class ViewHolder {
            public RelativeLayout rootViewRl;
            public TextView cule_title;
            public TextView cule_description;
            public ImageView unlock_clue_btn;
        }

    }

    /**
     * Parses the task's story JSON into a PlotBean and plays only its first story group. With no
     * groups, nothing is shown.
     */
    private void jumpAlonePlot(TaskBean taskBean) {
        String storyInfo = taskBean.getStoryInfo();
        PlotBean plotBean=new Gson().fromJson(storyInfo, PlotBean.class);
        List<PlotBean.Ra> storyGroups = plotBean.getRa();
        if (null != storyGroups && storyGroups.size() > 0) {
            List<Story.Storys> storys = storyGroups.get(0).getStorys();
            String groupId = storyGroups.get(0).getStoryId();
            long locationTaskId = taskBean.getMyLocationTaskId();
            // The dialog also gets the clue's location task, looked up in the current trip by the
            // task's location id.
            LocationTaskBean locationTaskBean = getTrip().findLocationById(locationTaskId);
            String TAG = "PlotDialogFragment";

            PlotDialogFragment dialogFragment = PlotDialogFragment.newInstance(storys, getTrip(), getMyTeam(),
                    locationTaskBean, taskBean,
                    groupId, 2, 1, true, mFragmentAppearListener, getParentFragmentManager());
            // Showing is posted to the current thread's Handler, so it runs after the current
            // click handling has returned.
            new Handler().post(() -> { dialogFragment.show(getParentFragmentManager(), TAG); });
        }
    }

    private boolean canIAnswer() {
        return getTrip() != null && getMyTeam() != null && (!getTrip().getLeaderOnlyFlag() || getMyTeam().amILeader());
    }
}
