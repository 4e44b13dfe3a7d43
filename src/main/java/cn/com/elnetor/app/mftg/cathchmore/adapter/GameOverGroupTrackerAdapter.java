/*
 * Renders one tracker per row in the group game-over list and, in standard mode, the fugitives
 * that tracker caught. Each bind loads the avatar, sets the name and its colour for the current
 * user, and shows or hides the oid badge. It then uses the play-mode string to choose between a
 * count label and a nested horizontal list. The catchPerson view is registered for child clicks,
 * so taps on it are routed through the adapter's item-child click mechanism.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.mftg.funbase.UserInfoBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.StringUtils;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GameOverGroupTrackerAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.TrackersDTO, BaseViewHolder> {

    private Context context;
    private String tracePlayModelType;

    public GameOverGroupTrackerAdapter(Context context, List<GameOverGroupBean.DataDTO.TrackersDTO> trackersDTOS, String tracePlayModelType) {
        super(R.layout.game_over_group_tracker_item_layout, trackersDTOS);
        this.context = context;
        this.tracePlayModelType = tracePlayModelType;

        // Registering the id here lets BaseQuickAdapter wire the click for each holder. Taps on
        // the nested list reach whatever OnItemChildClickListener is set on this adapter.
        addChildClickViewIds( R.id.catchPerson);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.TrackersDTO trackersDTO) {
        RoundImageView imageView = (RoundImageView) helper.getView(R.id.avatar);
        Glide.with(context)
                .asBitmap().load(CommonUtil.getMainLandImagePath(trackersDTO.getImage(),
                        null,
                        -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(imageView);
        helper.setText(R.id.nickName, trackersDTO.getName());


        // The intValue() comparison is numeric, avoiding a boxed reference compare. Both ids must
        // be non-null.
        if (trackersDTO.getUserId().intValue() == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.white));
        }

        if (StringUtils.isEmpty(trackersDTO.getOid())){
                helper.setGone(R.id.oidTv, true);
        }else {
                helper.setGone(R.id.oidTv,false);
                helper.setText(R.id.oidTv,trackersDTO.getOid());
                helper.setBackgroundResource(R.id.oidTv,R.drawable.oid_tracker_bac_shape);
        }

        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_tracker_bac);


        // Zombie mode never shows the nested list. The label reads infect, count, people: a
        // tracker with 3 catches gives infect + " 3 " + people. A null list shows 0, and an empty
        // list also gives 0 through size().
        if ("zombie".equalsIgnoreCase(tracePlayModelType)){
            helper.getView(R.id.catchNumTv).setVisibility(View.VISIBLE);
            helper.getView(R.id.catchPerson).setVisibility(View.GONE);
            //僵尸感染模式
            if (trackersDTO.getCatches() != null) {
                helper.setText(R.id.catchNumTv, context.getString(R.string.infect) + " " + trackersDTO.getCatches().size() + " " + context.getString(R.string.people));
            } else {
                helper.setText(R.id.catchNumTv, context.getString(R.string.infect) + " 0 " + context.getString(R.string.people));
            }
        }else {
            // In standard mode, a non-null, non-empty catches list replaces the label with a
            // horizontal RecyclerView. A new layout manager and a new
            // GameOverGroupCatchPeopleAdapter are created on every bind, so the nested list always
            // holds this tracker's current catches.
            if (trackersDTO.getCatches() != null && trackersDTO.getCatches().size() > 0) {
                helper.getView(R.id.catchNumTv).setVisibility(View.GONE);
                RecyclerView recyclerView = helper.getView(R.id.catchPerson);
                recyclerView.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
                GameOverGroupCatchPeopleAdapter roleAdapter = new GameOverGroupCatchPeopleAdapter(context, trackersDTO.getCatches());
                recyclerView.setAdapter(roleAdapter);
            } else {
                // With no catches, the nested list is hidden and the label shows capture 0 people.
                helper.getView(R.id.catchNumTv).setVisibility(View.VISIBLE);
                helper.getView(R.id.catchPerson).setVisibility(View.GONE);
                helper.setText(R.id.catchNumTv, context.getString(R.string.capture) + " 0 " + context.getString(R.string.people));
            }
        }
    }
}
