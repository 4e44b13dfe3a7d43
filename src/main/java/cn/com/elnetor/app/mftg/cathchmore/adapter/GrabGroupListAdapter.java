/*
 * Binds each TraceGroupListBean into one row of grab_group_list_item_layout, showing name, oid
 * and, for the two known trace styles, an avatar, a role label and an oid background. The style
 * and play-mode values are fixed at construction, so every row of one adapter gets the same role
 * presentation.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GrabGroupListAdapter extends BaseQuickAdapter<TraceGroupListBean, BaseViewHolder> {
    /**
     * Selects the row styling. 1 uses the fugitive label and background, and 2 uses the tracker or
     * mutant ones. Any other value sets only name and oid, and leaves avatar, label and oid
     * background as a recycled row last had them.
     */
    private int traceStyle;
    private String tracePlayModelType;
    private Context context;

    public GrabGroupListAdapter(Context context, List<TraceGroupListBean> data, int traceStyle, String tracePlayModelType) {
        super(R.layout.grab_group_list_item_layout, data);
        this.context = context;
        this.traceStyle = traceStyle;
        this.tracePlayModelType = tracePlayModelType;
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, TraceGroupListBean item) {
        helper.setText(R.id.nickName, item.getName());
        CircleImageView avatar = (CircleImageView) helper.getView(R.id.avatar);
        TextView tvOid = (TextView) helper.getView(R.id.oidTv);
        tvOid.setText(item.getOid());
        if (traceStyle == 1) {
            // The avatar URL comes from CommonUtil.getMainLandImagePath. Placeholder and error
            // both use the default head drawable, so a missing or failing image still shows an
            // avatar.
            Glide.with(context).asBitmap().load(CommonUtil.getMainLandImagePath(item.getAvatar(),null,-1))
                    .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
            helper.setText(R.id.traceStyleTv, context.getString(R.string.fugitive));
            tvOid.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);
        } else if (traceStyle == 2) {
            Glide.with(context).asBitmap().load(CommonUtil.getMainLandImagePath(item.getAvatar(),null,-1))
                    .placeholder(R.drawable.ic_default_head).error(R.drawable.ic_default_head).into(avatar);
            // The literal is the receiver, so a null play-mode type falls through to the tracker
            // label without throwing. The match ignores case, so "ZOMBIE" also selects the mutants
            // label.
            if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
                helper.setText(R.id.traceStyleTv, context.getString(R.string.mutants));
            } else {
                helper.setText(R.id.traceStyleTv, context.getString(R.string.tracker));
            }
            tvOid.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
        }
    }
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

}
