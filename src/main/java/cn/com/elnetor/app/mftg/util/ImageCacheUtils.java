/*
 * Shows remote images in an ImageView through Glide and keeps a copy for each trip on external
 * storage. Each loader derives the cache path as the app's external "resource" directory, then
 * tripId, then the URL's last path segment. It loads that file when it exists. Otherwise it
 * fetches the image with downloadOnly, displays the downloaded file, and hands it to copyFile so
 * the next call finds the local copy. The three public loaders differ only in styling and failure
 * handling.
 */
package cn.com.elnetor.app.mftg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageCacheUtils {

    /**
     * Returns at once for an empty url and leaves the view untouched. The network request goes to
     * CommonUtil.getImagePath(url, null, -1), but the cache name still comes from url. Example:
     * url "img/trip/a.gif" with tripId 7 caches to <externalFiles>/resource/7/a.gif and decodes as
     * a GIF.
     */
    @SuppressLint("CheckResult")
    public static void loadCachedImage(final Context contex, long tripId, ImageView avatar, String url, int loadingRes, int failRes){

        if (StringUtils.isEmpty(url)){
            return;
        }

        // When url has no "/", lastIndexOf gives -1, so the whole url becomes the file name.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        // Files go under the app-specific external directory "resource", with one subfolder for
        // each trip id.
        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;



        String filePath = dirPath + "/" + fileName;


        // A white border 2 wide around a circle is used for cache hits and downloads alike.
        // Placeholder and error come from the caller's resource ids.
        RequestOptions roundRequestOptions = new RequestOptions()
                .placeholder(loadingRes)
                .transform(new BorderCircleTransform(contex,2,contex.getResources().getColor(R.color.white)))
                .error(failRes);

        File localFile = new File(filePath);

        //判断本地是否有缓存  本地有图片直接加载
        if (FileUtils.isFileExists(localFile)){

            // Only the case-sensitive suffix "gif" is checked, so a name ending in ".GIF" decodes
            // as a bitmap.
            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .asGif()
                        .load(localFile)
                        .apply(roundRequestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .asBitmap()
                        .load(localFile)
                        .apply(roundRequestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            RequestOptions options = new RequestOptions()
                    .apply(roundRequestOptions)
                    .skipMemoryCache(true);

            // Only the download request skips the memory cache. The display requests that follow
            // use Glide's automatic disk strategy.
            String imagePath = CommonUtil.getImagePath(url,null,-1);

            // downloadOnly stores the bytes in Glide's disk cache and hands back that File without
            // decoding it. A second request then decodes it into the view.
            Glide.with(contex)
                    .load(imagePath)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        // The display request is queued first, then copyFile writes the per-trip
                        // copy synchronously in this callback. Display does not wait for the copy.
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {

                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .asGif()
                                        .load(resource)
                                        .apply(roundRequestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(roundRequestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        // The download target is not the ImageView, so without this second request
                        // the view would never show the error image.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure failRes is shown with the same white border.
                            Glide.with(contex)
                                    .asBitmap()
                                    .load(failRes)
                                    .transform(new BorderCircleTransform(contex,2,contex.getResources().getColor(R.color.white)))
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(avatar);

                        }
                    });

        }

    }

    /**
     * Unlike loadCachedImage, this has no empty-url guard and downloads url as given. defRes and
     * failRes are skin resource names that SkinResourceLoader resolves to drawables. The drawables
     * are resolved once per call and reused for the cache hit and the download paths.
     */
    @SuppressLint("CheckResult")
    public static void loadCachedImageWithFallback(final Context contex, long tripId, ImageView avatar, String url, String defRes, String failRes, int round){

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;

        String filePath = dirPath + "/" + fileName;

        Drawable defDrawable = SkinResourceLoader.getSkinDrawable(defRes);
        Drawable failDrawable = SkinResourceLoader.getSkinDrawable(failRes);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defDrawable)
                .error(failDrawable);


        // A round of 0 or less keeps square corners. A round of 12 rounds each corner with a
        // 12-pixel radius.
        if (round > 0)
            requestOptions.transform(new RoundedCorners(round));

        File localFile = new File(filePath);

        if (FileUtils.isFileExists(localFile)){

            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .asGif()
                        .load(localFile)
                        .apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .asBitmap()
                        .load(localFile)
                        .apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            RequestOptions options = new RequestOptions()
                    .apply(requestOptions)
                    .skipMemoryCache(true);

            // The raw url is the model here, so it must already be a form Glide can load.
            Glide.with(contex)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .asGif()
                                        .load(resource)
                                        .apply(requestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(requestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        // The download target is not the view, so on failure the ImageView keeps
                        // whatever it showed before this call.
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                        }
                    });

        }


    }

    /**
     * Follows the same flow as loadCachedImageWithFallback but takes drawable resource ids. On a
     * failed download it also loads failRes into the view itself.
     */
    @SuppressLint("CheckResult")
    public static void loadCachedImageWithRadius(final Context contex, long tripId, ImageView avatar, String url, int defRes, int failRes, int round){

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;

        String filePath = dirPath + "/" + fileName;

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(defRes)
                .error(failRes);


        if (round > 0)
            requestOptions.transform(new RoundedCorners(round));

        File localFile = new File(filePath);

        if (FileUtils.isFileExists(localFile)){

            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .asGif()
                        .load(localFile)
                        .apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .asBitmap()
                        .load(localFile)
                        .apply(requestOptions)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            RequestOptions options = new RequestOptions()
                    .apply(requestOptions)
                    .skipMemoryCache(true);

            Glide.with(contex)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .asGif()
                                        .load(resource)
                                        .apply(requestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .asBitmap()
                                        .load(resource)
                                        .apply(requestOptions)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            // This applies the same options, including the rounding, so the error
                            // image matches the shape of a successful load.
                            Glide.with(contex)
                                    .asBitmap()
                                    .load(failRes)
                                    .apply(requestOptions)
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .into(avatar);
                        }
                    });

        }


    }

    /**
     * Copies resource to dirPath/fileName in 1 KB chunks and overwrites any existing file. dirPath
     * is not created here, so a missing folder makes FileOutputStream throw and nothing is
     * written. A failure after the output was opened deletes the partial file, so the loaders
     * never later treat it as a cache hit.
     */
    public static void copyFile(File resource, String dirPath, String fileName){
        File file = new File(dirPath,fileName);

        InputStream inputStream = null;
        OutputStream outputStream = null;


        try {
            inputStream = new FileInputStream(resource);
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, and the > 0 test stops on that as well.
            while ((len = inputStream.read(buffer)) > 0){
                outputStream.write(buffer,0,len);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (Exception e){
            e.printStackTrace();
            // outputStream is still null when either open failed, so this call created no file and
            // nothing is deleted.
            if (outputStream != null) {
                file.delete();
            }
        } finally {
            // On success both streams were already closed, and a second close on a file stream has
            // no further effect.
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception ignored) {
            }
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception ignored) {
            }
        }

    }

}
