/*
 * Holds direct references to the five views of one fugitive card, so a RecyclerView adapter can
 * fill them each time it binds the card.
 */
package cn.com.elnetor.app.mftg.cathchmore.funbase;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;

/**
 * A fugitive card of the pursuit banner (pursuit_order_item).
 */
public class PursuitHolder extends RecyclerView.ViewHolder {
    public ImageView avatar;
    public TextView name;
    public TextView distanceOrInvisibility;
    public TextView startTraceBtn;
    public ImageView status_icon;

    public PursuitHolder(@NonNull View view) {
        // Views are looked up once, when the holder is created, and every later bind reuses these
        // references; an id missing from the inflated layout leaves its field null.
        super(view);
        avatar = view.findViewById(R.id.avatar);
        name = view.findViewById(R.id.name);
        distanceOrInvisibility = view.findViewById(R.id.distanceOrInvisibility);
        startTraceBtn = view.findViewById(R.id.startTraceBtn);
        status_icon = view.findViewById(R.id.status_icon);
    }
}
