package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ListenerSet;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.service.MessageSyncService;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.ClickUtils;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.util.SkinResourceLoader;
import cn.com.elnetor.app.mftg.wxapi.WXEntryActivity;
import standin.GameServer;
import store.BundleStore;

/**
 * What the app's tests share: the stand-in game server (started once) and the app pointed at it
 * through its own settings, as ServerDialog points it (CUSTOMSERVERTYPE "3" and CUSTOMSERVER).
 */
@Config(shadows = ShadowCrashHandler.class, instrumentedPackages = "cn.com.elnetor.app.mftg.util")
public abstract class AppTest {
    private static GameServer server;

    protected static synchronized GameServer server() {
        if (server == null) {
            try {
                server = new GameServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        return server;
    }

    protected Context context;

    @Before
    public void pointAppAtServer() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("tasktour_setting", Context.MODE_PRIVATE).edit()
                .putString("CUSTOMSERVERTYPE", "3")
                .putString("CUSTOMSERVER", server().url())
                .commit();
        freshProcess();
    }

    /**
     * A fresh start of the app: Robolectric keeps static fields between tests while it starts the clock and
     * the preference files anew, so no tap is remembered (CommonUtil, ClickUtils), SPUtils drops the
     * preference files it cached, the screens of an earlier test are off the event bus, and the app's
     * BundleStore holds what a new one holds; no screen of an earlier test waits for WeChat's answer; skin
     * pictures are read from this test's files (SkinResourceLoader keeps the folder it found first).
     */
    private static void freshProcess() {
        try {
            Field id = ClickUtils.class.getDeclaredField("lastViewId");
            id.setAccessible(true);
            id.setInt(null, View.NO_ID);
            for (Class<?> gate : new Class<?>[]{ClickUtils.class, CommonUtil.class}) {
                Field last = gate.getDeclaredField("lastClickTime");
                last.setAccessible(true);
                last.setLong(null, 0L);
            }
            Field preferences = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
            preferences.setAccessible(true);
            ((Map<?, ?>) preferences.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            java.lang.reflect.Constructor<BundleStore> create = BundleStore.class.getDeclaredConstructor();
            create.setAccessible(true);
            BundleStore fresh = create.newInstance();
            for (Field f : BundleStore.class.getDeclaredFields()) {
                if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(BundleStore.getInstance(), f.get(fresh));
                }
            }
            WXEntryActivity.setOnWeChatSuccessListener(null);
            Field skinDir = SkinResourceLoader.class.getDeclaredField("skinDir");
            skinDir.setAccessible(true);
            skinDir.set(null, TasktourApplication.getInstance().getExternalFilesDir("skin").getPath());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A device that agreed before: the consent is stored, and the application starts its
     * libraries as its onCreate does when it finds the consent.
     */
    protected void consentGiven() {
        context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SHOW_PRIMARY_DIALOG", true).commit();
        TasktourApplication.getInstance().initLibraries();
    }

    /** A user logs in with phone and password on the login screen, as a user would. */
    protected void logIn(String phone, String password) {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertFalse(CommonUtil.getToken().isEmpty());
    }

    /** The text of the last toast shown (ToastUtils draws its own view). */
    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            List<String> out = new ArrayList<>();
            collect(toast.getView(), out);
            if (!out.isEmpty()) {
                return out.get(0);
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void collect(View v, List<String> out) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        bindableServices();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /**
     * Robolectric binds no service by itself: the app's message service is created and its binder
     * handed to the activities that bind it, as the system would.
     */
    private void bindableServices() {
        if (messageService == null) {
            messageService = Robolectric.buildService(MessageSyncService.class).create().get();
            ComponentName name = new ComponentName(context, MessageSyncService.class);
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    name, messageService.onBind(new Intent(context, MessageSyncService.class)));
        }
    }

    private MessageSyncService messageService;

    /** Lets the main looper and the requests to the stand-in server run until things are quiet. */
    protected static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Settles until the condition holds, for work that goes through the stand-in server or a socket (at most ten rounds). */
    protected static void until(BooleanSupplier done) {
        for (int i = 0; i < 10 && !done.getAsBoolean(); i++) {
            settle();
        }
    }

    /**
     * The host plays the player's part: Robolectric decodes no media, so the end of the splash video
     * is told to the listeners the activity gave its player.
     */
    @SuppressWarnings("unchecked")
    protected static void videoEnded(Activity activity) throws ReflectiveOperationException {
        Object player = field(activity, "player");
        ListenerSet<Player.EventListener> listeners =
                (ListenerSet<Player.EventListener>) field(field(player, "player"), "listeners");
        listeners.sendEvent(Player.EVENT_PLAYBACK_STATE_CHANGED,
                listener -> listener.onPlaybackStateChanged(Player.STATE_ENDED));
        settle();
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a person sees: the activity's window, then the dialogs on top of it. */
    protected static List<String> screen(Activity activity) {
        List<String> out = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                texts(d.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    protected static View shownView(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        return null;
    }

    /**
     * The WeChat app's answer to the login request, delivered through the WeChat SDK's own message
     * channel to the app's WXEntryActivity, as the WeChat app delivers it.
     */
    protected Intent weChatAnswer(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "login";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=" + AppConstants.appId;
        assertTrue(MMessageActV2.send(context, args));
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Puts a system property back as it was (null: unset). */
    protected static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
