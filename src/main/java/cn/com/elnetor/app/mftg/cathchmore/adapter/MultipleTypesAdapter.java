/*
 * Binds a banner of fugitive entries into pursuit item views: each page loads the avatar with
 * Glide and shows the name, a status icon, a distance-or-invisibility label and an action button.
 * How the status views look depends on the list source `from` and, for source 2, on the entry's
 * fugitiveStatus (0 to 4). A click on the button plays a sound, shows a toast for that status when
 * the source is not 1, and in both cases clears the needRefresh flag on the BundleStore singleton
 * when mCreatedType is 0.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.mftg.cathchmore.funbase.PursuitHolder;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.SoundManager;
import cn.com.elnetor.app.mftg.view.xtoast.XToastUtil;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

import store.BundleStore;

/**
 * Every page comes from one layout, so onBindView can always cast the holder it gets back to
 * PursuitHolder.
 */
public class MultipleTypesAdapter extends BannerAdapter<FugitiveDataBean, RecyclerView.ViewHolder> {
    // context
    private Activity context;
    // 列表来源，用来区分不同的显示和点击处理
    private int from;

    private long tripId;
    // 行程详情
    private TripBean mTrip;
    // 组队信息
    private TeamInfoBean myTeam;

    /**
     * Only the value 0 matters in the shown code: it makes a button click clear
     * BundleStore.needRefresh, whatever the list source.
     */
    private int mCreatedType;

    /**
     * The list is handed to BannerAdapter as the page data. Values of from other than 1 or 2 leave
     * the status views as the layout defines them at bind time, but clicks still take the toast
     * branch.
     */
    public MultipleTypesAdapter(Activity context, int from, long tripId, List<FugitiveDataBean> list, int createdType) {
        super(list);
        this.context = context;
        this.from = from;
        this.tripId = tripId;
        mCreatedType = createdType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view type is ignored, so all pages share the pursuit_order_item layout.
        return new PursuitHolder(BannerUtils.getView(parent, R.layout.pursuit_order_item));
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, final FugitiveDataBean data_, int position, int size) {
        PursuitHolder mHolder = (PursuitHolder) holder;

        // 头像
        Glide.with(context)
                .asBitmap()
                .load(data_.avatar)
                .into(mHolder.avatar);
        mHolder.name.setText(data_.name);


        // In source 1 fugitiveStatus is not read. Every entry gets the same hidden icon and label
        // and the clickable button background.
        if (from == 1) { // 已选的
            // 每个状态后面的小图不同
            mHolder.status_icon.setVisibility(View.INVISIBLE);
            // 已选中界面 需要去掉距离或者隐身等文字
            mHolder.distanceOrInvisibility.setVisibility(View.INVISIBLE);
            // 显示下一步操作按钮
            mHolder.startTraceBtn.setText(R.string.locking);
            mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
        } else if (from == 2) {
            // Status 0 is the only state that shows the distance label and the clickable
            // background. A status outside 0 to 4 changes none of the three views.
            if (data_.fugitiveStatus == 0) {
                // 每个状态后面的小图不同
                mHolder.status_icon.setVisibility(View.INVISIBLE);
                mHolder.distanceOrInvisibility.setVisibility(View.VISIBLE);
                // Invisibility takes precedence over distance. The label text is set only when the
                // distance is positive.
                if (data_.isInvisible) {
                    mHolder.distanceOrInvisibility.setText(R.string.in_invisibility);
                } else {
                    if (data_.distance > 0) {
                        // For example, a distance of 120 is shown as "120 m".
                        mHolder.distanceOrInvisibility.setText(String.format("%s m", data_.distance));
                    }
                }
                mHolder.startTraceBtn.setText(R.string.locking);
                mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_click_color);
            } else if (data_.fugitiveStatus == 1) {
                // 每个状态后面的小图不同
                mHolder.status_icon.setVisibility(View.VISIBLE);
                // Statuses 1, 3 and 4 show escape_icon and status 2 shows success_icon. All
                // non-zero statuses hide the label and use the unclickable button background.
                mHolder.status_icon.setBackgroundResource(R.drawable.escape_icon);

                // 需要去掉距离或者隐身等文字
                mHolder.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                // 显示下一步操作按钮
                mHolder.startTraceBtn.setText(R.string.locking);
                mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_unclick_color);
            } else if (data_.fugitiveStatus == 2) {
                mHolder.status_icon.setVisibility(View.VISIBLE);
                mHolder.status_icon.setBackgroundResource(R.drawable.success_icon);

                // 需要去掉距离或者隐身等文字
                mHolder.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                // 显示下一步操作按钮
                mHolder.startTraceBtn.setText(R.string.locking);
                mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_unclick_color);
            } else if (data_.fugitiveStatus == 3) {
                mHolder.status_icon.setVisibility(View.VISIBLE);
                mHolder.status_icon.setBackgroundResource(R.drawable.escape_icon);

                // 需要去掉距离或者隐身等文字
                mHolder.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                // 显示下一步操作按钮
                mHolder.startTraceBtn.setText(R.string.locking);
                mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_unclick_color);
            } else if (data_.fugitiveStatus == 4) {
                mHolder.status_icon.setVisibility(View.VISIBLE);
                mHolder.status_icon.setBackgroundResource(R.drawable.escape_icon);

                // 需要去掉距离或者隐身等文字
                mHolder.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                // 显示下一步操作按钮
                mHolder.startTraceBtn.setText(R.string.locking);
                mHolder.startTraceBtn.setBackgroundResource(R.drawable.trace_btn_unclick_color);
            }
        }

        // 按钮点击事件
        mHolder.startTraceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 800 ms of the previous one are dropped before anything else runs,
                // including the click sound.
                if (ClickUtils.isFastClick(v, 800L)) return;
                SoundManager soundManager = SoundManager.getInstance(context);
                // Played before any branch, so a tap that only shows a toast still sounds.
                soundManager.playSound(1);

                // data_ is final, so each listener reads the entry bound to its page, and every
                // bind replaces the listener. In source 1 a click only resets the refresh flag and
                // shows no toast.
                if (from == 1) {
                    if (mCreatedType == 0) {
                        BundleStore.getInstance().needRefresh = false;
                    }
                } else {
                    // 根据状态提示
                    if (data_.fugitiveStatus== 0) {
                        // The chosen_fugitive text and the name are joined with no separator
                        // added.
                        XToastUtil.showTraceTextToast(context, context.getString(R.string.chosen_fugitive) + data_.name);
                    } else if (data_.fugitiveStatus == 1) {
                        // The name is wrapped in corner brackets between the two strings, for
                        // example fugitive + "「Li」" + has_been_arrested.
                        XToastUtil.showTraceTextToast(context, context.getString(R.string.fugitive) + "「" + data_.name + "」" + context.getString(R.string.has_been_arrested));
                    } else if (data_.fugitiveStatus == 2) {
                        XToastUtil.showTraceTextToast(context, context.getString(R.string.fugitive) + "「" + data_.name + "」" + context.getString(R.string.escape_success));
                    } else if (data_.fugitiveStatus == 3) {
                        XToastUtil.showTraceTextToast(context, context.getString(R.string.fugitive) + "「" + data_.name + "」" + context.getString(R.string.has_been_arrested));
                    } else if (data_.fugitiveStatus == 4) {
                        XToastUtil.showTraceTextToast(context, context.getString(R.string.fugitive) + "「" + data_.name + "」" + context.getString(R.string.has_been_arrested));
                    }
                    // This runs after any toast and is the same reset as in the source 1 branch,
                    // whatever the status.
                    if (mCreatedType == 0) {
                        BundleStore.getInstance().needRefresh = false;
                    }
                }
            }

        });


    }

}
