/*
 * BaseQuickAdapter that inflates item_trace_message for every row and binds a message bean's
 * content and time to the row's two text views.
 */
package cn.com.elnetor.app.mftg.view.game.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.funbase.TraceMessageBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * The chase's message log: one row per message, its text and time.
 */
public class TraceMessageAdapter extends BaseQuickAdapter<TraceMessageBean, BaseViewHolder> {

    public TraceMessageAdapter(Context context, List<TraceMessageBean> data) {
        // The list becomes the base adapter's data, and the row layout is fixed here.
        super(R.layout.item_trace_message, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TraceMessageBean item) {
        // Both values are passed straight to setText, so the time must already be formatted text.
        helper.setText(R.id.messageContentTv, item.getContent());
        helper.setText(R.id.messageTimeTv, item.getTime());
    }
}
