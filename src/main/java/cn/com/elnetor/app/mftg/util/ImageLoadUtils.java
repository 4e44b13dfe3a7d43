package cn.com.elnetor.app.mftg.util;

import a2.d_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.mftg.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.f0_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import l1.j_2;
import z1.i_2;

/**
 * Loads images for one sub-app. A copy already stored under the external "resource/<subAppId>"
 * directory is used first. The file is named after the last path segment of the url.
 */
public class ImageLoadUtils {


    @SuppressLint("CheckResult")
    public static void loadImage(Context context, long subAppId, ImageView imageView, String url, int placeholder, int errorholder) {
        // An empty url returns at once and leaves whatever the ImageView already shows.
        if (StringUtils.isEmpty(url)) return;
        // For a url ending in "/img/a.gif" this gives "a.gif", so any two urls with the same last
        // segment share one local file per sub-app.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;

        y1.i_2 normalOptions = new y1.i_2()
                .Z(placeholder)
                .l0(new RoundedCornersTransformation(context, 2, context.getResources().getColor(R.color.white)))
                .k(errorholder);

        File localFile = new File(localPath);
        if (com.blankj.utilcode.util.j_2.r(localFile)) {
            // GIF handling is picked from the case-sensitive file-name suffix only, so "A.GIF"
            // goes down the non-GIF branch.
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.u(context).d().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            } else {
                Glide.u(context).b().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            }
        } else {
            y1.i_2 options = new y1.i_2().b(normalOptions).j0(true);
            // Only this loader sends the url through CommonUtil.getImagePath before fetching. The
            // local file name still comes from the url as passed.
            String testUrl = CommonUtil.getImagePath(url, null, -1);
            Glide.u(context)
                    .p(testUrl)
                    .b(options)
                    .w0(new i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable d_2<? super File> transition) {
                            boolean isGif = localPath.endsWith("gif");

                            if (isGif) {
                                Glide.u(context).d().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            } else {
                                Glide.u(context).b().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            }

                            // The local copy is written after the image reaches the view, so a
                            // failed copy costs only a refetch on the next load.
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure the placeholder is drawn with the same rounded-corner
                            // transformation instead of the error image.
                            Glide.u(context).b().L0(placeholder).l0(new RoundedCornersTransformation(context, 2, context.getResources().getColor(R.color.white))).h(j_2.b).E0(imageView);
                        }
                    });
        }


    }


    /**
     * Placeholder and error drawables are looked up by name through SkinResourceLoader. url must
     * not be null, because no empty check runs here.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithDrawables(Context context, long subAppId, ImageView imageView, String url, String placeholder, String errorholder, int rounded) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;


        y1.i_2 normalOptions = new y1.i_2()
                .a0(SkinResourceLoader.loadSkinDrawable(placeholder))
                .l(SkinResourceLoader.loadSkinDrawable(errorholder));

        // Only a positive rounded value adds a transformation. Zero or a negative value adds none.
        if (rounded > 0)
            normalOptions.l0(new f0_2(rounded));


        File localFile = new File(localPath);
        if (com.blankj.utilcode.util.j_2.r(localFile)) {
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.u(context).d().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            } else {
                Glide.u(context).b().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            }
        } else {
            y1.i_2 options = new y1.i_2().b(normalOptions).j0(true);
            Glide.u(context)
                    .p(url)
                    .b(options)
                    .w0(new i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable d_2<? super File> transition) {
                            boolean isGif = localPath.endsWith("gif");
                            if (isGif) {
                                Glide.u(context).d().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            } else {
                                Glide.u(context).b().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            }
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }


    }


    /**
     * Same flow as loadImageWithDrawables but with resource ids. On failure the placeholder id is
     * loaded again without rounding.
     */
    @SuppressLint("CheckResult")
    public static void loadImageWithResId(Context context, long subAppId, ImageView imageView, String url, int placeholder, int errorholder, int rounded) {

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String dirPath = context.getExternalFilesDir("resource").getPath() + "/" + subAppId;
        String localPath = dirPath + "/" + fileName;


        y1.i_2 normalOptions = new y1.i_2()
                .Z(placeholder)
                .k(errorholder);

        if (rounded > 0)
            normalOptions.l0(new f0_2(rounded));

        File localFile = new File(localPath);
        if (com.blankj.utilcode.util.j_2.r(localFile)) {
            boolean isGif = localPath.endsWith("gif");
            if (isGif) {
                Glide.u(context).d().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            } else {
                Glide.u(context).b().K0(localFile).b(normalOptions).h(j_2.b).E0(imageView);
            }
        } else {
            y1.i_2 options = new y1.i_2().b(normalOptions).j0(true);
            Glide.u(context)
                    .p(url)
                    .b(options)
                    .w0(new i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable d_2<? super File> transition) {
                            boolean isGif = localPath.endsWith("gif");
                            if (isGif) {
                                Glide.u(context).d().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            } else {
                                Glide.u(context).b().K0(resource).b(normalOptions).h(j_2.b).E0(imageView);
                            }
                            copyFile(resource, dirPath, fileName);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            Glide.u(context).b().L0(placeholder).h(j_2.b).E0(imageView);
                        }
                    });
        }


    }


    /**
     * Copies f to path/name and overwrites any existing file. The path directory is never created
     * here. Errors are only printed, so the caller cannot tell whether the copy happened.
     */
    public static void copyFile(File f, String path, String name) {

        //将指定的目录路径path和文件名filename封装成File对象
        File file = new File(path, name);

        try {
            //创建文件输入流
            InputStream inputStream = new FileInputStream(f);
            //创建文件输出流
            OutputStream outputStream = new FileOutputStream(file);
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
            e.printStackTrace();
        }

    }
}
