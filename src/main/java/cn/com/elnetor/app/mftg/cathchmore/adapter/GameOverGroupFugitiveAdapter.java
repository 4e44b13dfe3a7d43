/*
 * Renders one fugitive per row in the group game-over list: avatar, an optional oid badge, name,
 * spent time, and a status icon with dimming. The status field picks the icon and the opacity. The
 * play-mode string passed to the constructor matters only for uncaptured fugitives, where zombie
 * mode reveals an extra label. The current user's row gets a different name colour, checked
 * against UserInfoBean.getMyInfo() on every bind.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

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

public class GameOverGroupFugitiveAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.FugitivesDTO, BaseViewHolder> {

    private Context context;
    /**
     * Compared case-insensitively with "zombie". Any other value, including null, gives the
     * standard behaviour, because equalsIgnoreCase(null) is false.
     */
    private String tracePlayModelType;

    public GameOverGroupFugitiveAdapter(Context context, String tracePlayModelType, List<GameOverGroupBean.DataDTO.FugitivesDTO> fugitivesDTOS) {
        super(R.layout.game_over_group_fugitive_item_layout, fugitivesDTOS);
        this.context = context;
        this.tracePlayModelType = tracePlayModelType;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.FugitivesDTO fugitivesDTO) {
        RoundImageView imageView = (RoundImageView) helper.getView(R.id.avatar);
        AppCompatImageView state = (RoundImageView) helper.getView(R.id.status_iv);
        Glide.with(context)
                .asBitmap().load(CommonUtil.getMainLandImagePath(fugitivesDTO.getImage(),
                        null,
                        -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(imageView);
        // An empty oid hides the badge with GONE, so it takes no layout space. Otherwise the badge
        // shows the oid on the fugitive-styled background.
        if (StringUtils.isEmpty(fugitivesDTO.getOid())){
            helper.setGone(R.id.oidTv, true);
        }else {
            helper.setGone(R.id.oidTv,false);
            helper.setText(R.id.oidTv,fugitivesDTO.getOid());
            helper.setBackgroundResource(R.id.oidTv,R.drawable.oid_fuguitive_bac_shape);
        }
        helper.setText(R.id.nickName, fugitivesDTO.getName());
        helper.setText(R.id.time, fugitivesDTO.getSpendTime());
        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_fugitive_bac);

        // Both ids are unwrapped with intValue(), so the comparison is numeric rather than a
        // reference comparison of boxed values. A null userId or a null own id throws here.
        if (fugitivesDTO.getUserId().intValue() == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.white));
        }

        int status = fugitivesDTO.getStatus();//逃犯状态 0:尚未被抓获 1:被抓获 2:逃脱成功 3~7:违规出局
        // For status 0, zombie mode is the only case that touches a view: infect_playing_tv
        // becomes visible. This branch sets no icon and no opacity.
        if (status == 0) {
            if ("zombie".equalsIgnoreCase(tracePlayModelType)){
                helper.getView(R.id.infect_playing_tv).setVisibility(View.VISIBLE);
            }
        } else if (status == 1) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_captured);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        } else if (status == 2) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_escape);
            helper.getView(R.id.avatarRl).setAlpha(1f);
            helper.getView(R.id.nickName).setAlpha(1f);
            helper.getView(R.id.time).setAlpha(1f);
        } else if (status == 3) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        }else if (status == 4) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        }else if (status == 5) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        }else if (status == 6) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        }else if (status == 7) {
            state.setImageResource(R.drawable.ic_game_over_person_detail_break_rule);
            helper.getView(R.id.avatarRl).setAlpha(0.6f);
            helper.getView(R.id.nickName).setAlpha(0.6f);
            helper.getView(R.id.time).setAlpha(0.6f);
        }
    }
}
