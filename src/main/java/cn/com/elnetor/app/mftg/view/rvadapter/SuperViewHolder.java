/*
 * RecyclerView view holder that caches child views by id. getView calls findViewById only on the
 * first request for an id and returns the stored view afterwards, cast to whatever view type the
 * caller assigns it to.
 */
package cn.com.elnetor.app.mftg.view.rvadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SuperViewHolder extends RecyclerView.ViewHolder {

    /**
     * Views indexed with their IDs
     */
    private SparseArray<View> views;

    public SuperViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (null == view) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
