/*
 * Shows a remote image in an ImageView through Glide while keeping a per-sub-app copy on disk at
 * <external files>/resource/<subAppId>/<last URL segment>. Each loader first checks that local
 * file and, if present, loads it directly. Otherwise it has Glide download the image, shows the
 * downloaded file, then calls copyFile to store it at the local path so later calls take the local
 * branch. Names ending in gif go through Glide's GIF decoder and everything else through bitmap
 * decoding. The three loaders differ in where placeholder and error images come from, which
 * transformation they apply and what they do on failure.
 */
package cn.com.elnetor.app.mftg.util;

import com.bumptech.glide.request.transition.Transition;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.blankj.utilcode.util.FileUtils;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoadUtils {


    /**
     * Variant that crops with a white 2-pixel BorderCircleTransform and downloads from the address
     * CommonUtil.getImagePath builds rather than the raw url, while the cache file name still
     * comes from the raw url.
     */
    @SuppressLint("CheckResult")
    public static void loadImage(Context context, long subAppId, ImageView imageView, String url, int placeholder, int errorholder) {
        // An empty url returns before anything is set, so the ImageView keeps whatever it showed
        // before, not the placeholder.
        if (StringUtils.isEmpty(url)) return;
        // The text after the last slash is the cache name: a/b/pic.gif gives pic.gif, and a url
        // without any slash is used whole.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        // Images for different sub-apps live in separate directories, so equal file names from two
        // sub-apps do not overwrite each other.
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;

        RequestOptions normalOptions = new RequestOptions()
                .placeholder(placeholder)
                .transform(new BorderCircleTransform(context, 2, context.getResources().getColor(R.color.white)))
                .error(errorholder);

        File localFile = new File(localPath);
        if (FileUtils.isFileExists(localFile)) {
            // The suffix test is case sensitive, so pic.GIF is decoded as a still bitmap.
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.with(context).asGif().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            } else {
                Glide.with(context).asBitmap().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
        } else {
            // The download request reuses the placeholder, error and transform options but skips
            // the memory cache.
            RequestOptions options = new RequestOptions().apply(normalOptions).skipMemoryCache(true);
            String imagePath = CommonUtil.getImagePath(url, null, -1);
            Glide.with(context)
                    .load(imagePath)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            // The GIF choice is made from the url-derived cache name, not from the
                            // file Glide hands back.
                            boolean isGif = localPath.endsWith("gif");

                            if (isGif) {
                                Glide.with(context).asGif().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            } else {
                                Glide.with(context).asBitmap().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            }

                            // copyFile does not create dirPath; when the directory is absent the
                            // copy throws inside copyFile and nothing is cached, so the next call
                            // downloads again.
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the error image is drawn with the same rounded-corner
                            // transformation.
                            Glide.with(context).asBitmap().load(errorholder).transform(new BorderCircleTransform(context, 2, context.getResources().getColor(R.color.white))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                        }
                    });
        }


    }


    /**
     * Variant whose placeholder and error drawables are looked up by name through
     * SkinResourceLoader; rounded is the corner radius given to RoundedCorners. url must be
     * non-null because it is parsed without the empty check loadImage makes.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithDrawables(Context context, long subAppId, ImageView imageView, String url, String placeholder, String errorholder, int rounded) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;


        RequestOptions normalOptions = new RequestOptions()
                .placeholder(SkinResourceLoader.getSkinDrawable(placeholder))
                .error(SkinResourceLoader.getSkinDrawable(errorholder));

        // The return value is not kept, so the radius takes effect through normalOptions itself; a
        // radius of 0 or less leaves square corners.
        if (rounded > 0)
            normalOptions.transform(new RoundedCorners(rounded));


        File localFile = new File(localPath);
        if (FileUtils.isFileExists(localFile)) {
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.with(context).asGif().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            } else {
                Glide.with(context).asBitmap().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
        } else {
            RequestOptions options = new RequestOptions().apply(normalOptions).skipMemoryCache(true);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            boolean isGif = localPath.endsWith("gif");
                            if (isGif) {
                                Glide.with(context).asGif().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            } else {
                                Glide.with(context).asBitmap().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            }
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // Only the base handler runs, so nothing here draws the error drawable
                            // into imageView after a failed download.
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }


    }


    /**
     * Same flow as loadImageWithDrawables but with resource ids. On failure the error id is loaded
     * with the same rounding.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithResId(Context context, long subAppId, ImageView imageView, String url, int placeholder, int errorholder, int rounded) {

        // As in the drawable variant, url is parsed without an empty check, so it must be
        // non-null.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;


        RequestOptions normalOptions = new RequestOptions()
                .placeholder(placeholder)
                .error(errorholder);

        if (rounded > 0)
            normalOptions.transform(new RoundedCorners(rounded));

        File localFile = new File(localPath);
        if (FileUtils.isFileExists(localFile)) {
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.with(context).asGif().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            } else {
                Glide.with(context).asBitmap().load(localFile).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
        } else {
            RequestOptions options = new RequestOptions().apply(normalOptions).skipMemoryCache(true);
            Glide.with(context)
                    .load(url)
                    .apply(options)
                    .downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                            boolean isGif = localPath.endsWith("gif");
                            if (isGif) {
                                Glide.with(context).asGif().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            } else {
                                Glide.with(context).asBitmap().load(resource).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                            }
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // Applying normalOptions again gives the error image the same
                            // RoundedCorners radius as a successful load.
                            Glide.with(context).asBitmap().load(errorholder).apply(normalOptions).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
                        }
                    });
        }


    }


    /**
     * Copies f byte for byte to path/name, replacing any existing file; on any exception it
     * deletes the destination so no half-written copy remains for the local-file branch to find.
     */
    public static void copyFile(File f, String path, String name) {

        //将指定的目录路径path和文件名filename封装成File对象
        File file = new File(path, name);

        try (
            //创建文件输入流
            InputStream inputStream = new FileInputStream(f);
            //创建文件输出流
            OutputStream outputStream = new FileOutputStream(file)) {
            // 创建一个临时存放数据的byte数组
            byte[] bufferArr = new byte[1024];
            // 记录每次读取的数据的有效长度
            int len = 0;
            // 边读取边写出
            while ((len = inputStream.read(bufferArr)) > 0) {
                //从指定的数组中写入长度len字节到此文件输出流
                outputStream.write(bufferArr, 0, len);
            }

            // 刷新输出流，强制写出
            outputStream.flush();
            // 关闭输出流
            outputStream.close();
            // 关闭输入流
            inputStream.close();
        } catch (Exception e) {
            // Also runs when f cannot be opened, and removes only the destination, never the
            // source.
            file.delete();
            e.printStackTrace();
        }

    }
}
