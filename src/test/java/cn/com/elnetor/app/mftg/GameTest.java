package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.hjq.permissions.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.event.GameNewActivity;

/** The trip game: its host with Alice's trip and team from the server. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

    /** Alice logs in as a user would. */
    private void aliceLoggedIn() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        while (nextStarted(login) != null) {
            // the main tabs it opens are not part of this
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE,
                Permission.ACTIVITY_RECOGNITION);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free
    }

    /** The trip's detail page, its start button tapped: the skin pack comes down and is unpacked. */
    private EventDetailAty startTapped(long tripId) {
        EventDetailAty detail = launch(EventDetailAty.class,
                new Intent(context, EventDetailAty.class).putExtra("bundle.trip.id", String.valueOf(tripId)));
        detail.findViewById(R.id.tv_team_go).performClick();
        settle();
        settle();
        return detail;
    }

    /** Alice starts her trip from its detail page; the game it starts is launched. */
    private GameNewActivity aliceInTheGame() {
        aliceLoggedIn();
        Intent game = nextStarted(startTapped(2001));
        assertEquals(GameNewActivity.class.getName(), game.getComponent().getClassName());
        return launch(GameNewActivity.class, game);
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
        assertTrue(new File(context.getExternalFilesDir("skin"), "6001/skinConfig.json").isFile());
    }
}
