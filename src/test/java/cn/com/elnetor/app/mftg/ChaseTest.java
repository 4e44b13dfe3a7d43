package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabCampSelectionActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabPersonalRecordsActivity;
import cn.com.elnetor.app.mftg.cathchmore.activity.GrabTraceDetailActivity;

/** The chase modes' first screens: trip intro, then picking a side. */
@RunWith(RobolectricTestRunner.class)
public class ChaseTest extends AppTest {

    @Before
    public void logIn() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        nextStarted(login);
    }

    /** The trip as the trip list hands it on: the seed's record, with a play time (etime) set. */
    private static String trip(long id) throws Exception {
        JSONObject seed = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/standin/seed.json")), StandardCharsets.UTF_8));
        JSONArray trips = seed.getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            JSONObject t = trips.getJSONObject(i);
            if (t.getLong("id") == id) {
                if (t.optInt("etime") <= 0) {
                    t.put("etime", 120);
                }
                // The app parses start times with milliseconds (StringUtils.convertUtcToLocal).
                t.put("startTime", t.getString("startTime").replace(":00Z", ":00.000Z"));
                return t.toString();
            }
        }
        throw new IllegalArgumentException("no trip " + id);
    }

    private static Intent with(String data, int createdType) {
        return new Intent().putExtra("data", data).putExtra("mCreatedType", createdType);
    }

    @Test
    public void manyFugitivesTripEntersCampSelectionThenFugitiveSideStartsSignUp() throws Exception {
        String data = trip(2003);
        GrabTraceDetailActivity detail = launch(GrabTraceDetailActivity.class, with(data, 1));
        detail.findViewById(R.id.enter).performClick();
        settle();
        Intent camp = nextStarted(detail);
        assertEquals(GrabCampSelectionActivity.class.getName(), camp.getComponent().getClassName());
        assertEquals(data, camp.getStringExtra("data"));

        GrabCampSelectionActivity selection = launch(GrabCampSelectionActivity.class, camp);
        selection.findViewById(R.id.fugitives_choose_iv).performClick();
        Thread.sleep(700);
        settle();
        Intent signUp = nextStarted(selection);
        assertEquals(GrabPersonalRecordsActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(2003L, signUp.getLongExtra("tripId", 0));
    }
}
