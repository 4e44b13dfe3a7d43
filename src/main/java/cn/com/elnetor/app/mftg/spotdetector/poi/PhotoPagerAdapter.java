/*
 * Pages a list of photos as zoomable PhotoViews, and each page's image is loaded with Glide from
 * the photo's path. The PhotoView of each created page is kept by position as a weak reference and
 * dropped when the page is destroyed, which lets resetScale reach a page that is still alive. The
 * page view itself serves as the key object for each page. updateData swaps the list, and because
 * every page reports POSITION_NONE, all pages are rebuilt.
 */
package cn.com.elnetor.app.mftg.spotdetector.poi;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.com.elnetor.app.mftg.R;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.photoview.PhotoView;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    // 弱引用Map以避免内存泄漏
    private SparseArray<WeakReference<PhotoView>> photoViews = new SparseArray<>();

    private Context context;
    private List<Photo> photos;

    public PhotoPagerAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        // The photos list must not be null, whether it came from the constructor or from
        // updateData.
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so identity is the whole match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preview_photo_view, container, false);

        PhotoView photoView = view.findViewById(R.id.photoView);
        // 重置初始缩放
        photoView.setScale(1.0f, true);

        Photo photo = photos.get(position);
        Glide.with(context).load(photo.getPath()).into(photoView);

        // Replaces any earlier entry for the same position.
        photoViews.put(position, new WeakReference<>(photoView));
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        photoViews.remove(position);
        container.removeView((View) object);
    }

    /**
     * 根据位置获取对应的PhotoView
     */
    private PhotoView getPhotoView(int position) {
        // Null when the page was never created, has been destroyed, or its view has been
        // collected.
        WeakReference<PhotoView> ref = photoViews.get(position);
        return ref != null ? ref.get() : null;
    }

    /**
     * 重置缩放
     */
    public void resetScale(int position) {
        PhotoView photoView = getPhotoView(position);
        if (photoView != null) {
            // 延迟重置缩放
            photoView.postDelayed(() -> {
                // The scale is read when the delayed task runs, and a view already at scale 1 is
                // left alone, so no extra animation starts.
                if (photoView.getScale() != 1.0f) {
                    photoView.setScale(1.0f, true);
                }
            }, 100);
        }
    }

    /**
     * 更新数据
     */
    public void updateData(List<Photo> photos) {
        this.photos = photos;
        // getItemPosition returns POSITION_NONE, so pages that
        // already exist are rebuilt with the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
