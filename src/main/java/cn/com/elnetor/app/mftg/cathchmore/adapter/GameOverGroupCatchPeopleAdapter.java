/*
 * Binds one caught player per cell of a horizontal strip: each cell loads the player's avatar into
 * a round image and shows their spent time. GameOverGroupTrackerAdapter creates a new instance for
 * each tracker it binds, passing that tracker's catches list.
 */
package cn.com.elnetor.app.mftg.cathchmore.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GameOverGroupCatchPeopleAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.FugitivesDTO, BaseViewHolder> {

    private Context context;

    public GameOverGroupCatchPeopleAdapter(Context context, List<GameOverGroupBean.DataDTO.FugitivesDTO> fugitivesDTOS) {
        super(R.layout.game_over_group_catch_people_item_layout, fugitivesDTOS);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.FugitivesDTO catchesDTO) {
        RoundImageView catchPeopleAvatar = (RoundImageView) helper.getView(R.id.catchPeopleAvatar);
        // Glide.with(context) ties the load to the context's lifecycle. ic_default_head fills the
        // view while the image loads and whenever the path from getMainLandImagePath fails to
        // load.
        Glide.with(context)
                .asBitmap()
                .load(CommonUtil.getMainLandImagePath(catchesDTO.getImage(),
                        null,
                        -1))
                .placeholder(R.drawable.ic_default_head)
                .error(R.drawable.ic_default_head)
                .into(catchPeopleAvatar);
        helper.setText(R.id.catchPeopleTime, catchesDTO.getSpendTime());
    }
}
