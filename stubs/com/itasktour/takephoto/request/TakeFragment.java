// Stand-in for the in-house takephoto library: headless fragment that runs the camera or gallery intent and delivers a file Uri.
package com.itasktour.takephoto.request;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.itasktour.takephoto.callback.TakeResultListener;
import com.itasktour.takephoto.crop.CropOptions;
import com.itasktour.takephoto.exception.TakeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

@SuppressWarnings("deprecation")
public final class TakeFragment extends Fragment {
    private static final int REQUEST_CODE = 2049;
    private static final int MAX_SIDE = 2048;
    private boolean fromCamera;
    private CropOptions cropOptions;
    private TakeResultListener listener;
    private Uri cameraUri;

    static void launch(Activity activity, boolean fromCamera, CropOptions cropOptions, TakeResultListener listener) {
        TakeFragment fragment = new TakeFragment();
        fragment.fromCamera = fromCamera;
        fragment.cropOptions = cropOptions;
        fragment.listener = listener;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        try {
            if (fromCamera) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, "take_" + System.currentTimeMillis() + ".jpg");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            } else {
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            finish();
            listener.takeFailure(new TakeException(String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Activity activity = getActivity();
        finish();
        if (resultCode != Activity.RESULT_OK) {
            deleteCameraEntry(activity);
            listener.takeCancel();
            return;
        }
        Uri source = fromCamera ? cameraUri : (data == null ? null : data.getData());
        try {
            Bitmap thumbnail = data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap
                    ? (Bitmap) data.getExtras().get("data") : null;
            if (source == null && thumbnail == null) {
                throw new TakeException("no image returned");
            }
            Uri result = Uri.fromFile(save(activity, source != null ? decode(activity, source) : thumbnail));
            deleteCameraEntry(activity);
            listener.takeSuccess(Collections.singletonList(result));
        } catch (Exception e) {
            deleteCameraEntry(activity);
            listener.takeFailure(e instanceof TakeException ? (TakeException) e : new TakeException(String.valueOf(e.getMessage())));
        }
    }

    private Bitmap decode(Activity activity, Uri source) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = activity.getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new TakeException("cannot decode image");
        }
        return bitmap;
    }

    private File save(Activity activity, Bitmap bitmap) throws Exception {
        if (cropOptions != null) {
            bitmap = crop(bitmap);
        }
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File file = new File(dir, "take_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Bitmap crop(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (cropOptions.getAspectX() > 0 && cropOptions.getAspectY() > 0) {
            float aspect = (float) cropOptions.getAspectX() / cropOptions.getAspectY();
            if ((float) w / h > aspect) {
                int cw = (int) (h * aspect);
                bitmap = Bitmap.createBitmap(bitmap, (w - cw) / 2, 0, cw, h);
            } else {
                int ch = (int) (w / aspect);
                bitmap = Bitmap.createBitmap(bitmap, 0, (h - ch) / 2, w, ch);
            }
        }
        if (cropOptions.getOutputX() > 0 && cropOptions.getOutputY() > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, cropOptions.getOutputX(), cropOptions.getOutputY(), true);
        }
        return bitmap;
    }

    private void deleteCameraEntry(Activity activity) {
        if (cameraUri != null && activity != null) {
            activity.getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
    }

    private void finish() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
