// Stand-in for the in-house takephoto library: result of taking or picking a photo.
package com.itasktour.takephoto.callback;

import android.net.Uri;

import com.itasktour.takephoto.exception.TakeException;

import java.util.List;

public interface TakeResultListener {
    void takeSuccess(List<Uri> result);

    void takeFailure(TakeException ex);

    void takeCancel();
}
