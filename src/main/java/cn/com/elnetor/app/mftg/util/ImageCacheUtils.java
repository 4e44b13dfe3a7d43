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
import com.bumptech.glide.load.resource.bitmap.z_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import q1.i_2;

public class ImageCacheUtils {

    @SuppressLint("CheckResult")
    public static void loadCachedImage(final Context contex, long tripId, ImageView avatar, String url, int loadingRes, int failRes){

        if (StringUtils.isEmpty(url)){
            return;
        }

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;



        String filePath = dirPath + "/" + fileName;


        i_2 roundRequestOptions = new i_2()
                .Z(loadingRes)
                .k0(new BorderCircleTransform(contex,2,contex.getResources().getColor(R.color.white)))
                .k(failRes);

        File localFile = new File(filePath);

        //判断本地是否有缓存  本地有图片直接加载
        if (FileUtils.isFileExists(localFile)){

            // Files ending in "gif" take a separate Glide builder from all other files.
            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .d()
                        .load(localFile)
                        .b(roundRequestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .b()
                        .load(localFile)
                        .b(roundRequestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            i_2 options = new i_2()
                    .b(roundRequestOptions)
                    .j0(true);

            // The network path comes from CommonUtil.getImagePath here, while the other two
            // loaders use url directly.
            String imagePath = CommonUtil.getImagePath(url,null,-1);

            Glide.with(contex)
                    .p(imagePath)
                    .b(options)
                    .w0(new r1.i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable s1.d_2<? super File> transition) {

                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .d()
                                        .load(resource)
                                        .b(roundRequestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .b()
                                        .load(resource)
                                        .b(roundRequestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            // On failure loadingRes is shown, not failRes, with the same white
                            // border.
                            Glide.with(contex)
                                    .b()
                                    .load(loadingRes)
                                    .k0(new BorderCircleTransform(contex,2,contex.getResources().getColor(R.color.white)))
                                    .h(d1.j_2.b)
                                    .into(avatar);

                        }
                    });

        }

    }

    @SuppressLint("CheckResult")
    public static void loadCachedImageWithFallback(final Context contex, long tripId, ImageView avatar, String url, String defRes, String failRes, int round){

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;

        String filePath = dirPath + "/" + fileName;

        Drawable defDrawable = SkinResourceLoader.getSkinDrawable(defRes);
        Drawable failDrawable = SkinResourceLoader.getSkinDrawable(failRes);

        i_2 requestOptions = new i_2()
                .a0(defDrawable)
                .l(failDrawable);


        if (round > 0)
            requestOptions.k0(new z_2(round));

        File localFile = new File(filePath);

        if (FileUtils.isFileExists(localFile)){

            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .d()
                        .load(localFile)
                        .b(requestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .b()
                        .load(localFile)
                        .b(requestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            i_2 options = new i_2()
                    .b(requestOptions)
                    .j0(true);

            Glide.with(contex)
                    .p(url)
                    .b(options)
                    .w0(new r1.i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable s1.d_2<? super File> transition) {
                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .d()
                                        .load(resource)
                                        .b(requestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .b()
                                        .load(resource)
                                        .b(requestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                        }
                    });

        }


    }

    @SuppressLint("CheckResult")
    public static void loadCachedImageWithRadius(final Context contex, long tripId, ImageView avatar, String url, int defRes, int failRes, int round){

        String fileName = url.substring(url.lastIndexOf("/") + 1);

        String dirFile = contex.getExternalFilesDir("resource").getPath();
        final String dirPath = dirFile + "/" + tripId;

        String filePath = dirPath + "/" + fileName;

        i_2 requestOptions = new i_2()
                .Z(defRes)
                .k(failRes);


        if (round > 0)
            requestOptions.k0(new z_2(round));

        File localFile = new File(filePath);

        if (FileUtils.isFileExists(localFile)){

            if (filePath.endsWith("gif")){
                Glide.with(contex)
                        .d()
                        .load(localFile)
                        .b(requestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            } else {
                Glide.with(contex)
                        .b()
                        .load(localFile)
                        .b(requestOptions)
                        .h(d1.j_2.b)
                        .into(avatar);
            }

        } else {

            //本地没有就从网上下载并保存到本地
            i_2 options = new i_2()
                    .b(requestOptions)
                    .j0(true);

            Glide.with(contex)
                    .p(url)
                    .b(options)
                    .w0(new r1.i_2<File>() {
                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable s1.d_2<? super File> transition) {
                            if (filePath.endsWith("gif")){
                                Glide.with(contex)
                                        .d()
                                        .load(resource)
                                        .b(requestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            } else {
                                Glide.with(contex)
                                        .b()
                                        .load(resource)
                                        .b(requestOptions)
                                        .h(d1.j_2.b)
                                        .into(avatar);
                            }
                            //复制到本地缓存
                            copyFile(resource,dirPath,fileName);

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);

                            Glide.with(contex)
                                    .b()
                                    .load(defRes)
                                    .h(d1.j_2.b)
                                    .into(avatar);
                        }
                    });

        }


    }

    /**
     * Copies in 1 KiB chunks, overwriting any existing file. FileOutputStream does not create
     * missing directories, so the copy only lands when dirPath already exists. Otherwise the
     * exception is logged and the image stays uncached.
     */
    public static void copyFile(File resource, String dirPath, String fileName){
        File file = new File(dirPath,fileName);

        InputStream inputStream;
        OutputStream outputStream;


        try {
            inputStream = new FileInputStream(resource);
            outputStream = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int temp;
            while ((temp = inputStream.read(buffer)) > 0){
                outputStream.write(buffer,0,temp);
            }

            outputStream.flush();
            outputStream.close();
            inputStream.close();

        } catch (Exception e){
            e.printStackTrace();
        }

    }

}
