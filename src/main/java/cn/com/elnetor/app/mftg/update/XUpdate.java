/*
 * Checks for a new app version and offers it in a dialog. Global settings live on the single
 * XUpdate instance, and each newBuild call creates a Builder with its own URL and parser. update()
 * sends the shared parameters through the configured IUpdateHttpService, and results are posted to
 * the main thread, parsed, and shown in a dialog whose button opens the download URL. Every
 * failure ends in onFailure, which logs in debug mode and informs the listener.
 */
package cn.com.elnetor.app.mftg.update;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.elnetor.app.mftg.R;
import cn.com.elnetor.app.mftg.update.entity.UpdateEntity;
import cn.com.elnetor.app.mftg.update.entity.UpdateError;
import cn.com.elnetor.app.mftg.update.listener.OnUpdateFailureListener;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateHttpService;
import cn.com.elnetor.app.mftg.update.proxy.IUpdateParser;

/**
 * The app's version checker: global settings (get()...init) and one check per newBuild(..).update().
 */
public class XUpdate {

    private static final String TAG = "XUpdate";
    private static final XUpdate INSTANCE = new XUpdate();

    private Application context;
    private boolean debug;
    private boolean wifiOnly;
    private boolean isGet = true;
    private boolean autoMode;
    private boolean silentInstall;
    /**
     * LinkedHashMap keeps insertion order, so query parameters go out in the order param was
     * called, and a repeated key replaces its value in place.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public XUpdate isWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.isGet = isGet;
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        this.failureListener = listener;
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        this.silentInstall = silentInstall;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService httpService) {
        this.httpService = httpService;
        return this;
    }

    public void init(Application application) {
        this.context = application;
    }

    /**
     * Single exit for failures from every Builder. Logging depends on debug, and with no listener
     * set a failure is otherwise dropped.
     */
    private void onFailure(UpdateError error) {
        if (debug) {
            Log.e(TAG, "update check failed: " + error.getCode() + " " + error.getMessage());
        }
        if (failureListener != null) {
            failureListener.onFailure(error);
        }
    }

    public static class Builder {

        private final Context context;
        private String updateUrl;
        private IUpdateParser updateParser;
        private float promptHeightRatio;
        /**
         * Request callbacks may arrive off the main thread, so this handler moves parsing and the
         * dialog there, where UI calls must run.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder updateParser(IUpdateParser updateParser) {
            this.updateParser = updateParser;
            return this;
        }

        public Builder promptHeightRatio(float promptHeightRatio) {
            this.promptHeightRatio = promptHeightRatio;
            return this;
        }

        public void update() {
            final XUpdate xUpdate = XUpdate.get();
            // setIUpdateHttpService and updateUrl are preconditions. If either is missing, the
            // check fails at once on the caller's thread and sends no request.
            if (xUpdate.httpService == null || updateUrl == null) {
                xUpdate.onFailure(new UpdateError(UpdateError.CHECK_NET_REQUEST, "update not initialised"));
                return;
            }
            xUpdate.httpService.asyncGet(updateUrl, xUpdate.params, new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    mainHandler.post(() -> parse(result));
                }

                @Override
                public void onError(Throwable throwable) {
                    mainHandler.post(() -> xUpdate.onFailure(new UpdateError(UpdateError.CHECK_NET_REQUEST, String.valueOf(throwable))));
                }
            });
        }

        private void parse(String json) {
            try {
                // An async parser hands its result to prompt through the callback, while a sync
                // parser returns it directly. Exceptions thrown here end as a CHECK_PARSE failure.
                if (updateParser.isAsyncParser()) {
                    updateParser.parseJson(json, this::prompt);
                } else {
                    prompt(updateParser.parseJson(json));
                }
            } catch (Exception e) {
                XUpdate.get().onFailure(new UpdateError(UpdateError.CHECK_PARSE, String.valueOf(e)));
            }
        }

        private void prompt(UpdateEntity entity) {
            // A missing entity or no new version is not a failure: nothing is shown and the
            // listener is not called.
            if (entity == null || !entity.isHasUpdate()) {
                return;
            }
            // Showing a dialog on a finishing or destroyed Activity throws, so the prompt is
            // dropped in that case. A non-Activity context skips this check.
            if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.update_found_new_version, entity.getVersionName()))
                    .setMessage(entity.getUpdateContent())
                    .setCancelable(!entity.isForce())
                    .setPositiveButton(R.string.update, (dialog, which) -> {
                        // FLAG_ACTIVITY_NEW_TASK lets the view intent start even when the context
                        // is not an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    });
            // A forced update gets no Later button and cannot be dismissed by back or by tapping
            // outside.
            if (!entity.isForce()) {
                builder.setNegativeButton(R.string.update_later, null);
            }
            builder.show();
        }
    }
}
