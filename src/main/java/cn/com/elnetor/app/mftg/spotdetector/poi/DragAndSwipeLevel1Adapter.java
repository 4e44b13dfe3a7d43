/*
 * Shows level-one folders through BaseQuickAdapter and marks the adapter for that library's drag
 * module. The library calls convert once for each bound row with the folder at that position. Each
 * row splits a name such as "3.Docs" into its number and the rest.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.widget.TextView;

import cn.com.elnetor.app.mftg.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class DragAndSwipeLevel1Adapter extends BaseQuickAdapter<Folder, BaseViewHolder> implements DraggableModule {
    private Context context;
    private List<Folder> level1Folders;
    private Folder selectedFolder;
    private Folder currentFolder;

    public DragAndSwipeLevel1Adapter(Context context, List<Folder> level1Folders, Folder currentFolder) {
        super(R.layout.item_draggable_level1_view, level1Folders);
        this.context = context;
        this.level1Folders = level1Folders;
        this.currentFolder = currentFolder;
        this.selectedFolder = currentFolder;
    }

    @Override
    protected void convert(BaseViewHolder helper, Folder item) {
        // A name with no leading number prefix gives -1, so "Docs" shows as "-1" and "Docs".
        int existingNumber = FileNameHelper.getExistingNumber(item.getName());
        String pureName = FileNameHelper.getPureName(item.getName());

        TextView existingNumberTv = helper.getView(R.id.existingNumberTv);
        TextView tvLevel1Folder = helper.getView(R.id.tvLevel1Folder);

        // 设置文本内容
        existingNumberTv.setText(String.valueOf(existingNumber));
        tvLevel1Folder.setText(pureName);
    }

}
