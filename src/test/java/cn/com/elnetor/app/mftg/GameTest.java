package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import store.BundleStore;

/** The trip game: its host with Alice's trip and team from the server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

    /** The last reply to a request sent through RequestHelper. */
    private static final class Reply implements RequestCallback {
        String body;

        @Override
        public void onRequest(String path, boolean started, boolean needDialog) {
        }

        @Override
        public void onSuccess(String result, String path, int actionId) {
            body = result;
        }

        @Override
        public void onError(String error, String path, int actionId) {
        }

        @Override
        public void onBadNetwork(String path) {
        }
    }

    /** Alice logs in as a user would, then the trip and her team come from the server as EventDetailAty fetches them. */
    private GameNewActivity aliceInTheGame() throws Exception {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();

        Reply tripReply = new Reply();
        RequestHelper.getInstance().getTripDetail(2001, tripReply);
        settle();
        TripBean trip = TasktourApplication.getGson().fromJson(tripReply.body, TripBean.class);
        Reply teamReply = new Reply();
        RequestHelper.getInstance().getMyTeam(trip, teamReply);
        settle();
        TeamInfoBean team = TasktourApplication.getGson().fromJson(teamReply.body, TeamInfoBean.class);
        trip.setMyTeam(team);
        skinPackUnpacked(trip.getSkinId());
        BundleStore.getInstance().currentTrip = trip;
        BundleStore.getInstance().put("bundle.trip", trip);
        BundleStore.getInstance().put("bundle.my.team", team);
        return launch(GameNewActivity.class, new Intent(context, GameNewActivity.class));
    }

    /**
     * EventDetailAty downloads the trip's skin pack and unpacks it before the game starts; the
     * stand-in server serves none, so a pack whose every section is present (no images or fonts,
     * black text, sizes of one) is laid where the unpacking puts it.
     */
    private void skinPackUnpacked(int skinId) throws Exception {
        MMKV.mmkvWithID("skin").encode("skinId", skinId);
        File dir = new File(context.getExternalFilesDir("skin"), String.valueOf(skinId));
        dir.mkdirs();
        Files.write(new File(dir, "skinConfig.json").toPath(),
                new Gson().toJson(filled(SkinBean.class, 0)).getBytes(StandardCharsets.UTF_8));
    }

    private static Object filled(Class<?> type, int depth) throws Exception {
        Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object bean = ctor.newInstance();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(bean, f.getName().toLowerCase().contains("color") ? "#FF000000" : "");
                } else if (t == Integer.class) {
                    f.set(bean, 1);
                } else if (t == Long.class) {
                    f.set(bean, 1L);
                } else if (t == Float.class) {
                    f.set(bean, 1f);
                } else if (t == Double.class) {
                    f.set(bean, 1d);
                } else if (t == Boolean.class) {
                    f.set(bean, Boolean.FALSE);
                } else if (List.class.isAssignableFrom(t)) {
                    f.set(bean, new ArrayList<>());
                } else if (depth < 8 && t.getName().startsWith(SkinBean.class.getName())) {
                    f.set(bean, filled(t, depth + 1));
                }
            }
        }
        return bean;
    }

    @Test
    public void hostShowsTheMapOfAlicesTrip() throws Exception {
        GameNewActivity game = aliceInTheGame();
        assertEquals(2001L, GameNewActivity.getTrip().getId().longValue());
        assertEquals(5001L, GameNewActivity.getMyTeam().getId().longValue());
        Fragment map = game.getSupportFragmentManager().findFragmentByTag("map");
        assertNotNull(map);
        assertTrue(map.isAdded() && !map.isHidden());
        assertTrue(!game.isFinishing());
    }
}
