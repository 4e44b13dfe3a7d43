/*
 * RecyclerView view holder that looks up a spot card's name, distance, delete icon and adjust
 * button once, so an adapter can bind and attach listeners through these public fields.
 */
package cn.com.elnetor.app.mftg.spotdetector;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.mftg.R;

public class SpotCardHolder extends RecyclerView.ViewHolder {
    public TextView pointName, distance;
    public ImageView deleteIv;
    public Button adjustPoint;

    /**
     * Each field is set from itemView by id in the constructor.
     */
    public SpotCardHolder(@NonNull View itemView) {
        super(itemView);
        pointName = itemView.findViewById(R.id.pointName);
        distance = itemView.findViewById(R.id.distance);
        deleteIv = itemView.findViewById(R.id.deleteIv);
        adjustPoint = itemView.findViewById(R.id.adjustPoint);
    }
}
