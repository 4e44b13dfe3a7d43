package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.db.DBHelper;
import cn.com.elnetor.app.mftg.funbase.MessageTeamBean;
import cn.com.elnetor.app.mftg.service.MessageSyncManager;

/** The app's services, receivers and local database, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends AppTest {

    @Test
    public void aTeamMessageThatTheServerPushesIsStored() throws Exception {
        loggedIn("13800451451", "gina1451");
        for (int i = 0; i < 20 && !MessageSyncManager.getInstance().isConnected(); i++) {
            settle();
        }
        assertTrue(MessageSyncManager.getInstance().isConnected());

        String hugo = otherPlayer("13800451452", "hugo1452");
        call("POST", "api/mobile/teams/action?id=5451&tripId=2001&type=LEAVE", hugo);
        settle();

        List<MessageTeamBean> stored = DBHelper.getInstance().getSession().getMessageTeamBeanDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals("leave", stored.get(0).getAction());
        assertEquals(5451L, stored.get(0).getTeamid());
    }

    /** Logs in with the password on the login screen and opens the main tabs it leads to. */
    private MainActivity loggedIn(String phone, String password) {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        return launch(MainActivity.class, nextStarted(login));
    }

    /** Another player's client: logs in over HTTP and returns its session token. */
    private static String otherPlayer(String phone, String password) throws Exception {
        JsonObject first = call("POST", "api/mobile/easyLogin?phone=" + phone + "&pwd=" + password + "&validType=2", null);
        JsonObject session = call("POST", "api/mobile/testLogin?login=" + phone + "&access_token="
                + first.get("access_token").getAsString(), null);
        return session.get("access_token").getAsString();
    }

    private static JsonObject call(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Access-token", token);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JsonParser.parseString(out.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
        }
    }
}
