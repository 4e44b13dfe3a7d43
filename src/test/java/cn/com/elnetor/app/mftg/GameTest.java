package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.graphics.Point;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.blankj.utilcode.util.SPUtils;
import com.amap.api.maps.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.hjq.permissions.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.activity.ThemeShowActivity;
import cn.com.elnetor.app.mftg.event.EventDetailAty;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.event.GameReviewActivity;
import cn.com.elnetor.app.mftg.service.UploadFinishRecordFileService;
import cn.com.elnetor.app.mftg.view.game.SmallTaskView;
import cn.com.elnetor.app.mftg.view.JzvdStdTikTok;
import cn.com.elnetor.app.mftg.view.plot.PlotDialogFragment;
import cn.com.elnetor.app.mftg.view.plot.PlotVideoActivity;

/** The trip game: starting it from the trip page, its map, its end and the ranking, as Gina plays it. */
@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {

    /** Each test is a fresh device: the stories played are forgotten (SPUtils keeps its preferences across tests). */
    @Before
    public void freshDevice() {
        SPUtils.getInstance("THEME_VIDEO_PIC").clear();
    }

    /** Gina (team Blue Owls on trip 2001, Night Owls on trip 2201) logs in as a user would. */
    private void ginaLoggedIn() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800201201");
        ((EditText) login.findViewById(R.id.password_et)).setText("gina1234");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        while (nextStarted(login) != null) {
            // the main tabs it opens are not part of this
        }
        deviceAllowsTheGame();
    }

    /** The device allows what the game asks: location, storage and activity, and has room. */
    private static void deviceAllowsTheGame() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permission.ACCESS_FINE_LOCATION,
                Permission.ACCESS_COARSE_LOCATION, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE,
                Permission.ACTIVITY_RECOGNITION);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19); // 2 GB free
    }

    /** The trip's detail page, its start button tapped: what it starts next. */
    private Intent startTapped(long tripId) {
        EventDetailAty detail = launch(EventDetailAty.class,
                new Intent(context, EventDetailAty.class).putExtra("bundle.trip.id", String.valueOf(tripId)));
        detail.findViewById(R.id.tv_team_go).performClick();
        settle();
        settle();
        return nextStarted(detail);
    }

    private GameNewActivity ginaInTheGame(long tripId) {
        ginaLoggedIn();
        return gameStarted(tripId);
    }

    /** The trip page's start opens the game. */
    private GameNewActivity gameStarted(long tripId) {
        Intent game = startTapped(tripId);
        assertEquals(GameNewActivity.class.getName(), game.getComponent().getClassName());
        return launch(GameNewActivity.class, game);
    }

    /** A finger on the map where the marker at this place is drawn. */
    private static void tapMapAt(Fragment map, double lat, double lng) {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the map's opening tour over the places ends
        MapView view = map.getView().findViewById(R.id.map);
        for (Marker m : view.getMap().getMapScreenMarkers()) {
            if (m.isClickable() && m.getPosition() != null
                    && Math.abs(m.getPosition().latitude - lat) < 1e-6 && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                Point p = view.getMap().getProjection().toScreenLocation(m.getPosition());
                long t = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the map pans to the marker, the card layer slides in
                settle();
                return;
            }
        }
        throw new AssertionError("no marker at " + lat + "," + lng);
    }

    private static Fragment shown(GameNewActivity game, String tag) {
        Fragment f = game.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        assertTrue(tag, f.isAdded() && !f.isHidden());
        return f;
    }

    @Test
    public void startButtonUnpacksTheSkinPackAndOpensTheMap() {
        GameNewActivity game = ginaInTheGame(2001);
        assertEquals(2001L, GameNewActivity.getTrip().getId().longValue());
        assertEquals(5201L, GameNewActivity.getMyTeam().getId().longValue());
        shown(game, "map");
        assertTrue(new File(context.getExternalFilesDir("skin"), "6001/skinConfig.json").isFile());
    }

    private void ginaIsAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2)); // the next fix comes in
        settle();
    }

    /** The Canal Lock (trip 2202) is a GPS place with a range of 50 m. */
    @Test
    public void placeCardShowsItsDistanceAndStartsItsTasksOnlyWithinRange() {
        GameNewActivity game = ginaInTheGame(2202);
        ginaIsAt(31.2413, 121.4837); // 100 m north of the lock
        Fragment map = shown(game, "map");
        tapMapAt(map, 31.2404, 121.4837);
        assertTrue(screen(game).containsAll(Arrays.asList("Canal Lock", "100 m")));
        map.getView().findViewById(R.id.start_mission_btn).performClick();
        settle();
        assertTrue(String.join("|", screen(game)).contains(game.getString(R.string.not_at_destination)));
        assertEquals(0, server().placeInProgress(5206));

        // In range the start button pulses without end; frames now come only as the clock moves,
        // or the looper would draw that pulse forever.
        ShadowChoreographer.setPaused(true);
        ginaIsAt(31.24058, 121.4837); // 20 m from it
        assertTrue(screen(game).contains("20 m"));
        map.getView().findViewById(R.id.start_mission_btn).performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the card layer slides away
        shown(game, "task_list");
        assertEquals(3202, server().placeInProgress(5206));
    }

    /** The texts shown in one row of a list. */
    private static List<String> texts(View row) {
        List<String> out = new ArrayList<>();
        if (row instanceof TextView && row.getVisibility() == View.VISIBLE && ((TextView) row).getText().length() > 0) {
            out.add(((TextView) row).getText().toString());
        } else if (row instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) row).getChildAt(i)));
            }
        }
        return out;
    }

    /** Gina starts Harbour Night: its story, then the end of the trip, tapped away to the finish panel. */
    private GameNewActivity finishPanelOfHarbourNight() {
        ginaLoggedIn();
        Intent intro = startTapped(2201);
        assertEquals(ThemeShowActivity.class.getName(), intro.getComponent().getClassName());
        ThemeShowActivity story = launch(ThemeShowActivity.class, intro);
        assertNull(nextStarted(story)); // the story's cover stays until Gina taps its button
        assertEquals(View.VISIBLE, story.findViewById(R.id.imageView).getVisibility());
        assertTrue(screen(story).contains("Start"));
        story.findViewById(R.id.continueRl).performClick();
        Intent next = nextStarted(story);
        assertEquals(GameNewActivity.class.getName(), next.getComponent().getClassName());

        GameNewActivity game = launch(GameNewActivity.class, next);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment end = shown(game, "view_trip_end_dialog");
        assertTrue(GameNewActivity.getTrip().isFinish());
        end.getView().findViewById(R.id.bg).performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return game;
    }

    /**
     * Harbour Night (trip 2201) ended before Gina's Night Owls (20 points) finished; Moon Cats and
     * Sea Hares finished with 30 each, Moon Cats in half the time.
     */
    @Test
    public void endedTripShowsTheStoryThenTheEndThenTheFinishPanelAndTheRanking() {
        GameNewActivity game = finishPanelOfHarbourNight();
        Fragment panel = shown(game, "trip_finish_bottom");
        assertTrue(screen(game).containsAll(Arrays.asList("Harbour Night", "Night Owls", "20")));

        panel.getView().findViewById(R.id.rank_layer).performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment ranking = shown(game, "trip_finish");
        RecyclerView list = ranking.getView().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("3rd", "20", "NIGHT1", "Night Owls"), texts(list.getChildAt(0))); // Gina's team on top
        assertEquals(Arrays.asList("1st", "MOON3", "Moon Cats", "30"), texts(list.getChildAt(1))); // same score, less time
        assertEquals(Arrays.asList("2nd", "SEA2", "Sea Hares", "30"), texts(list.getChildAt(2)));
        list.getChildAt(2).performClick(); // another team's row opens nothing
        settle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag("team_rank_detail"));

        list.scrollToPosition(4); // Gina scrolls down to the teams that did not finish
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View mine = list.getLayoutManager().findViewByPosition(4);
        assertEquals(Arrays.asList("Over time", "NIGHT1", "Night Owls", "20"), texts(mine));
        mine.performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown(game, "team_rank_detail");
        assertEquals("Night Owls", ((TextView) game.findViewById(R.id.game_title_tv)).getText().toString());
        assertTrue(String.join("|", screen(game)), screen(game).containsAll(Arrays.asList("Gina", "Lighthouse", "The lamp's colour", "10/10")));
    }

    /** Blue Owls carry the Brass Key (a picture item) in their team package. */
    @Test
    public void teamPackageShowsTheTeamsItemsAndOpensAPictureItem() {
        GameNewActivity game = ginaInTheGame(2001);
        GridView grid = teamPackageOpened(game);
        assertEquals(Arrays.asList("1", "Brass Key"), texts(grid.getChildAt(0)));
        assertEquals(Arrays.asList("1", "Brass Key"), texts(grid)); // the other cells are empty
        assertTrue(!screen(game).contains("Opens the tower door"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
        assertTrue(screen(game).containsAll(Arrays.asList("Brass Key", "Opens the tower door")));
    }

    /** Coin Owls (trip 2801) carry two Silver Coins, which can be traded: the package shows them with the trade mark. */
    @Test
    public void teamPackageShowsAnItemThatCanBeExchanged() {
        GameNewActivity game = ginaInTheGame(2801);
        GridView grid = teamPackageOpened(game);
        assertEquals(Arrays.asList("2", "Silver Coin"), texts(grid.getChildAt(0)));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.package_right_status).getVisibility());
    }

    /** The team package opened from the game's bar: its grid of items. */
    private static GridView teamPackageOpened(GameNewActivity game) {
        game.findViewById(R.id.game_package_iv).performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        return shown(game, "team_package").getView().findViewById(R.id.package_grid);
    }

    /** Trip 2001's messages: one to every player, one to Bob alone. */
    @Test
    public void tripMessagesShowThoseForThePlayer() {
        GameNewActivity game = ginaInTheGame(2001);
        game.findViewById(R.id.game_message_iv).performClick();
        settle();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        until(() -> texts(shown(game, "team_message").getView()).contains("Welcome"));
        List<String> seen = texts(shown(game, "team_message").getView());
        assertTrue(seen.containsAll(Arrays.asList("Welcome", "The old town opens its gates at nine.")));
        assertTrue(!seen.contains("For Bob"));
    }

    /** The finish panel's review button starts the replay of Gina's team's trip. */
    @Test
    public void reviewButtonStartsTheReplayOfTheTrip() {
        GameNewActivity game = finishPanelOfHarbourNight();
        Fragment panel = shown(game, "trip_finish_bottom");
        panel.getView().findViewById(R.id.reviewIv).performClick();
        settle();
        Intent review = nextStarted(game);
        assertEquals(GameReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(2201L, review.getLongExtra("tripId", 0));
        assertEquals(5203L, review.getLongExtra("teamId", 0));
        GameReviewActivity replay = launch(GameReviewActivity.class, review);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        assertTrue(screen(replay).containsAll(Arrays.asList("Harbour Night", "Gina")));
    }

    /** Canal Night (trip 2203) starts with its start code only. */
    @Test
    public void startCodeMustMatchBeforeTheGameStarts() {
        ginaLoggedIn();
        EventDetailAty detail = launch(EventDetailAty.class,
                new Intent(context, EventDetailAty.class).putExtra("bundle.trip.id", "2203"));
        detail.findViewById(R.id.tv_team_go).performClick();
        settle();
        assertNull(nextStarted(detail));
        EditText code = (EditText) shownView(R.id.et_input);
        code.setText("LOCK1");
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertEquals(Arrays.asList(detail.getString(R.string.start_code_error)), texts(ShadowToast.getLatestToast().getView()));
        assertNull(nextStarted(detail));

        code.setText(" LOCK7 ");
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertEquals(GameNewActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
    }

    /** The task cards of the shown task list. */
    private static void cards(View v, List<SmallTaskView> out) {
        if (v instanceof SmallTaskView) {
            out.add((SmallTaskView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cards(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A place's task list, opened as the map opens it for a place taken. */
    private static Fragment taskList(GameNewActivity game, long placeId) {
        GameNewActivity.setCurrentLocationTask(GameNewActivity.getTrip().findLocationById(placeId));
        game.requestAppear("task_list", true, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        return game.getSupportFragmentManager().findFragmentByTag("task_list");
    }

    /** A task card of the shown task list tapped. */
    private static void cardTapped(Fragment list, long taskId) {
        List<SmallTaskView> cards = new ArrayList<>();
        cards(list.getView(), cards);
        for (SmallTaskView card : cards) {
            if (card.getTask() != null && card.getTask().getId() == taskId) {
                card.performClick();
            }
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /**
     * Mill Hares (trip 2700) answered the wheel's spokes (10 points); Gina names the miller, the Old Mill's last
     * task (10). The Mill Pond is still open.
     */
    @Test
    public void lastTaskOfAPlaceAnsweredShowsThePlaceFinishedThenTheMap() {
        GameNewActivity game = ginaInTheGame(2700);
        cardTapped(taskList(game, 3700), 4701);
        typedAndSent(game, "Otto");
        Fragment done = shown(game, "locationtask_finish");
        assertTrue(texts(done.getView()).containsAll(Arrays.asList("The wheel turns again.", "+", "20")));
        done.getView().findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        shown(game, "map");
    }

    /** Mill Owls (trip 2204) answered the wheel's spokes at the Old Mill; the miller's name is still open. */
    @Test
    public void finishedTaskShowsItsQuestionWhoAnsweredAndTheScore() {
        GameNewActivity game = ginaInTheGame(2204);
        cardTapped(taskList(game, 3204), 4204);
        View history = shown(game, "task_history").getView();
        assertTrue(texts(history).containsAll(Arrays.asList("How many spokes has the wheel?", "Gina")));
        RecyclerView rows = history.findViewById(R.id.recyclerview);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1); // Gina scrolls down to the score
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(String.join("|", texts(history)), texts(history).containsAll(Arrays.asList("10", "/10")));
    }

    /** The miller's name (trip 2204) told right plays its story: the miller speaks aside, a tap turns his words away. */
    @Test
    public void rightAnswerPlaysItsStoryAside() {
        GameNewActivity game = ginaInTheGame(2204);
        cardTapped(taskList(game, 3204), 4205);
        Fragment detail = shown(game, "task_detail");
        ((EditText) detail.getView().findViewById(R.id.et_qa_answer)).setText("Otto");
        detail.getView().findViewById(R.id.btn_qa_answer_submit).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        View aside = shownView(R.id.aside_says);
        assertEquals("Otto", ((TextView) shownView(R.id.aside_name)).getText().toString());
        for (int i = 0; i < 20 && shownView(R.id.next_icon).getVisibility() != View.VISIBLE; i++) {
            settle(); // the words are typed out letter by letter, then the next arrow shows
        }
        settle();
        assertEquals("I kept this mill for forty years.", ((TextView) aside).getText().toString());
        View page = aside;
        while (((View) page.getParent()).getId() != android.R.id.content) {
            page = (View) page.getParent();
        }
        page.performClick(); // Gina taps the page past its last words
        settle();
        assertNull(shownView(R.id.aside_says));
    }

    /**
     * Gina's replay left Harbour Night's finish video on the phone: the finish panel's share button
     * uploads it to the object store and the server records it; the next tap shares the finish picture.
     */
    @Test
    public void shareButtonUploadsTheFinishVideoThenSharesTheFinishPicture() throws Exception {
        GameNewActivity game = finishPanelOfHarbourNight();
        Fragment panel = shown(game, "trip_finish_bottom");
        List<String> log = server().logged("api/mobile/finishtrippage/finishlog/2201/", "action");
        assertEquals("1", log.get(log.size() - 1)); // the end overlay tapped away
        panel.getView().findViewById(R.id.shareIv).performClick(); // no finish video yet: nothing to upload
        settle();
        assertEquals(Arrays.asList("1", "6"), server().logged("api/mobile/finishtrippage/finishlog/2201/", "action").subList(log.size() - 1, log.size() + 1));
        assertNull(startedService(game, UploadFinishRecordFileService.class));

        java.nio.file.Files.write(new File(game.getExternalFilesDir("record"), "finallyVideo_2201.mp4").toPath(), new byte[]{1, 2, 3, 4, 5});
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel.getView().findViewById(R.id.shareIv).performClick();
        settle();
        Intent upload = startedService(game, UploadFinishRecordFileService.class);
        org.robolectric.Robolectric.buildService(UploadFinishRecordFileService.class, upload).create().startCommand(0, 1);
        for (int i = 0; i < 5; i++) {
            settle();
        }
        assertEquals(5, server().object("TRIP/2201/5203/finallyVideo_2201.mp4").length);
        assertEquals("TRIP/2201/5203/finallyVideo_2201.mp4", server().finishVideo(5203));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        panel.getView().findViewById(R.id.shareIv).performClick();
        for (int i = 0; i < 3; i++) {
            settle();
        }
        assertTrue(new File(game.getExternalFilesDir("resource"), "2201/sharePic.png").isFile());
        shownView(R.id.downLoadLocalIv).performClick(); // the share sheet opens on the picture: Gina saves it
        settle();
        assertEquals(Arrays.asList("1"), server().shares(5203));

        // Her phone recorded the finish video upright: 1920x1080 stored, turned a quarter. The video page shows it tall.
        String recorded = new File(game.getExternalFilesDir("record"), "finallyVideo_2201.mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(recorded, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ((TabLayout) shownView(R.id.tabLayout)).getTabAt(1).view.performClick();
        until(() -> shownView(R.id.jz_video) != null && shownView(R.id.jz_video).getHeight() > shownView(R.id.jz_video).getWidth() * 1.7);
        View film = shownView(R.id.jz_video);
        assertEquals(film.getWidth() * 1920 / 1080, film.getHeight(), 2);
    }

    /** From the Canal Lock's card (trip 2202, due south, range 50 m) Gina opens the compass; it follows her fixes. */
    @Test
    public void placeCardOpensTheCompassWithThePlacesBearingAndDistance() {
        GameNewActivity game = ginaInTheGame(2202);
        ginaIsAt(31.2413, 121.4837); // 100 m north of the lock
        Fragment map = shown(game, "map");
        tapMapAt(map, 31.2404, 121.4837);
        // the compass' help ring bounces, and in range its tip pulses, without end: frames come only as the clock moves
        ShadowChoreographer.setPaused(true);
        map.getView().findViewById(R.id.compass_img_btn).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        View compass = shown(game, "compass").getView();
        ginaIsAt(31.2422, 121.4837); // she walks away north: 200 m
        assertEquals("200", ((TextView) compass.findViewById(R.id.distance_text)).getText().toString());
        assertEquals("m", ((TextView) compass.findViewById(R.id.unit_text)).getText().toString());
        assertEquals(180f, arrowTurnedTo(compass.findViewById(R.id.target_arrow)), 1f);
        assertEquals(View.INVISIBLE, compass.findViewById(R.id.tv_tip_go).getVisibility());

        ginaIsAt(31.24058, 121.4837); // 20 m from it: within the place's range
        assertEquals("20", ((TextView) compass.findViewById(R.id.distance_text)).getText().toString());
        assertEquals(View.VISIBLE, compass.findViewById(R.id.tv_tip_go).getVisibility());
    }

    /**
     * Lantern Trial (trip 2235) is a test trip: the team its link makes goes through the trip's skin pack
     * straight into the game. Lantern Trial Two (2236) names a skin whose pack was never published: its team
     * is made, and Gina is told there is no pack.
     */
    @Test
    public void aTeamMadeForATestTripGoesThroughTheSkinPackIntoTheGame() {
        ginaLoggedIn();
        cn.com.elnetor.app.mftg.activity.MainActivity noPack = launch(cn.com.elnetor.app.mftg.activity.MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mftg://createteam?tripid=2236")));
        settle();
        assertEquals(1201L, server().teamOf(2236, 1201).get("leaderId").getAsLong());
        assertTrue(windowTexts(noPack).contains(noPack.getString(R.string.packeage_info_no)));
        for (Intent i = nextStarted(noPack); i != null; i = nextStarted(noPack)) {
            assertTrue(!GameNewActivity.class.getName().equals(i.getComponent().getClassName()));
        }

        cn.com.elnetor.app.mftg.activity.MainActivity main = launch(cn.com.elnetor.app.mftg.activity.MainActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mftg://createteam?tripid=2235")));
        settle();
        com.google.gson.JsonObject team = server().teamOf(2235, 1201);
        assertEquals(1201L, team.get("leaderId").getAsLong());
        assertTrue(new File(context.getExternalFilesDir("skin"), "6235/skinConfig.json").isFile());
        Intent next = nextStarted(main);
        while (next != null && !GameNewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(main); // the main tabs' own starts
        }
        GameNewActivity game = launch(GameNewActivity.class, next);
        assertEquals(2235L, GameNewActivity.getTrip().getId().longValue());
        assertEquals(team.get("id").getAsLong(), GameNewActivity.getMyTeam().getId().longValue());
        shown(game, "map");
    }

    /** What the screen's windows show, XToast's among them (it adds its view to the window manager). */
    private static List<String> windowTexts(android.app.Activity activity) {
        List<String> out = new ArrayList<>();
        for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews()) {
            out.addAll(texts(v));
        }
        return out;
    }

    /** The angle the compass arrow's last turn ends at, in degrees clockwise. */
    private static float arrowTurnedTo(View arrow) {
        android.view.animation.Animation turn = arrow.getAnimation();
        turn.initialize(100, 100, 100, 100);
        turn.setStartTime(0);
        android.view.animation.Transformation end = new android.view.animation.Transformation();
        turn.getTransformation(turn.getDuration() + 1, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        float angle = (float) Math.toDegrees(Math.atan2(m[android.graphics.Matrix.MSKEW_Y], m[android.graphics.Matrix.MSCALE_X]));
        return angle < 0 ? angle + 360 : angle;
    }

    /** The next service the screen started of this kind (the game starts others on its way), or null. */
    private static Intent startedService(android.app.Activity activity, Class<?> type) {
        for (Intent i = Shadows.shadowOf(activity).getNextStartedService(); i != null; i = Shadows.shadowOf(activity).getNextStartedService()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Story Lane's lamp (trip 2221) told right shows its story picture; Gina reads on and the story closes. */
    @Test
    public void rightAnswerPlaysItsStoryPicture() {
        GameNewActivity game = ginaInTheGame(2221);
        answered(game, 4222, "Lamp");
        assertEquals(View.VISIBLE, shownView(R.id.imageView).getVisibility());
        assertEquals("Read on", ((TextView) shownView(R.id.continueBtn)).getText().toString());
        assertEquals(View.VISIBLE, shownView(R.id.continueRl).getVisibility());
        shownView(R.id.continueRl).performClick();
        settle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag(PlotDialogFragment.TAG));
    }

    /** Story Lane's film told right plays its story film on a screen of its own; at its end Gina goes on. */
    @Test
    public void rightAnswerPlaysItsStoryFilm() {
        GameNewActivity game = ginaInTheGame(2221);
        answered(game, 4223, "Film");
        Intent film = nextStarted(game);
        assertEquals(PlotVideoActivity.class.getName(), film.getComponent().getClassName());
        ActivityController<PlotVideoActivity> screen = Robolectric.buildActivity(PlotVideoActivity.class, film).setup();
        settle();
        JzvdStdTikTok player = screen.get().findViewById(R.id.jz_video);
        assertTrue(player.jzDataSource.getCurrentUrl().toString().endsWith("/VIDEO/yard.mp4"));
        player.onCompletion(); // the media engine reports the end of playback
        settle();
        assertEquals("Onward", ((TextView) player.findViewById(R.id.continueBtn)).getText().toString());
        player.findViewById(R.id.continueRl).performClick();
        settle();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        settle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag(PlotDialogFragment.TAG));
    }

    /** Story Lane's well told right: the story gives 5 points, takes the team's Lantern, then hands it back. */
    @Test
    public void rightAnswerPlaysItsStoryScoreAndItems() {
        GameNewActivity game = ginaInTheGame(2221);
        int before = server().score(5221);
        answered(game, 4224, "Bucket");
        assertTrue(String.join("|", screen(game)), screen(game).contains("+5"));
        assertEquals(before + 10 + 5, server().score(5221));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the score notice goes by itself
        settle();
        assertTrue(String.join("|", screen(game)), screen(game).contains(game.getString(R.string.quantity) + "-1"));
        assertEquals(Integer.valueOf(0), server().teamEquips(5221).get("7221"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        settle();
        assertEquals("1", ((TextView) shownView(R.id.numTv)).getText().toString()); // the Lantern given back
        assertEquals(Integer.valueOf(1), server().teamEquips(5221).get("7221"));
        shownView(R.id.continueIv).performClick();
        View panel = shownView(R.id.rl);
        android.view.animation.Animation a = panel.getAnimation();
        android.view.animation.Transformation t = new android.view.animation.Transformation();
        a.initialize(panel.getWidth(), panel.getHeight(), 100, 100);
        try { // as a drawn view hands its animation the window's handler for its callbacks
            android.view.animation.Animation.class.getDeclaredMethod("setListenerHandler", android.os.Handler.class)
                    .invoke(a, new android.os.Handler(android.os.Looper.getMainLooper()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        a.getTransformation(0, t);
        a.getTransformation(a.computeDurationHint() + 1, t); // the panel's shrink drawn to its end
        settle();
        assertNull(shownView(R.id.numTv));
    }

    /** Story Lane's keeper named right awards Gina the Yard Keeper badge, then a notice tells what Hugo does. */
    @Test
    public void rightAnswerPlaysItsStoryBadgeAndNotice() {
        GameNewActivity game = ginaInTheGame(2221);
        answered(game, 4225, "Hugo");
        assertEquals("Yard Keeper", ((TextView) shownView(R.id.badge_name)).getText().toString());
        assertTrue(server().badgeIds(1201).contains("921"));
        shownView(R.id.continueIv).performClick();
        settle();
        assertNull(shownView(R.id.badge_name));
        assertEquals("Hugo hands you the yard's key.", ((TextView) lastShownView(R.id.tv_content)).getText().toString());
        lastShownView(R.id.tv_confirm).performClick();
        settle();
        assertNull(game.getSupportFragmentManager().findFragmentByTag(PlotDialogFragment.TAG));
    }

    /** The Last Chapter's (trip 2222) last word ends its place and the trip: the end of the trip shows. */
    @Test
    public void rightAnswerPlaysAStoryThatEndsThePlaceAndTheTrip() {
        GameNewActivity game = ginaInTheGame(2222);
        answered(game, 4228, "End");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown(game, "view_trip_end_dialog");
        assertTrue(GameNewActivity.getTrip().isFinish());
        assertTrue(server().tripFinished(5222));
    }

    /**
     * Story Lane's bell: a wrong answer plays the wrong answer's story at once; the right one's story asks for
     * the result's notice first, then passes over its steps that have nothing to show (no badge, no picture,
     * no words) to Hugo's words.
     */
    @Test
    public void storyPlaysTheAnswersStepsAndPassesOverEmptyOnes() {
        GameNewActivity game = ginaInTheGame(2221);
        answered(game, 4226, "Drum");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the wrong answer's story follows its notice
        settle();
        assertEquals("That was no bell.", asideWords());
        asidePage().performClick();
        settle();
        assertNull(shownView(R.id.aside_says));

        Fragment detail = shown(game, "task_detail");
        ((EditText) detail.getView().findViewById(R.id.et_qa_answer)).setText("Bell");
        detail.getView().findViewById(R.id.btn_qa_answer_submit).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertNull(shownView(R.id.aside_says)); // this story waits until Gina taps the right answer's notice away
        shownView(R.id.continueTv).performClick();
        settle();
        assertNull(shownView(R.id.badge_name));
        assertEquals("Hugo", ((TextView) shownView(R.id.aside_name)).getText().toString());
        assertEquals("The bell rang true.", asideWords());
    }

    /** In a time race (Gate Race, trip 2224) a story's score step is passed over: Mara speaks at once, no points are given. */
    @Test
    public void storyScoreStepIsPassedOverInATimeRace() {
        GameNewActivity game = ginaInTheGame(2224);
        cardTapped(taskList(game, 4232), 4233);
        Fragment detail = shown(game, "task_detail");
        ((EditText) detail.getView().findViewById(R.id.et_qa_answer)).setText("Go");
        detail.getView().findViewById(R.id.btn_qa_answer_submit).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
        assertEquals("Run!", asideWords());
        assertTrue(!screen(game).contains("+5"));
        assertEquals(10, server().score(5224));
    }

    /** Night Tale's gate (trip 2223) holds a story of its own: it plays as its tasks open, and counts as done. */
    @Test
    public void storyTaskOfAPlacePlaysAsItsTasksOpen() {
        GameNewActivity game = ginaInTheGame(2223);
        taskList(game, 4229);
        assertEquals("Mara", ((TextView) shownView(R.id.aside_name)).getText().toString());
        assertEquals("The gate opens at dusk.", asideWords());
        asidePage().performClick();
        settle();
        assertNull(shownView(R.id.aside_says));
        assertEquals(Arrays.asList("FINISH 0 ra1"), server().answers(5223, 4230));
    }

    /** Gina answers a task of Story Lane's yard (place 4221) or the Last Chapter's end (4227). */
    private void answered(GameNewActivity game, long taskId, String answer) {
        cardTapped(taskList(game, taskId < 4227 ? 4221 : 4227), taskId);
        typedAndSent(game, answer);
        settle();
    }

    /** A view of the dialog shown last that has it. */
    private static View lastShownView(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** The aside's words once typed out. */
    private static String asideWords() {
        for (int i = 0; i < 20 && shownView(R.id.next_icon).getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        settle();
        return ((TextView) shownView(R.id.aside_says)).getText().toString();
    }

    /** The aside's page, which a tap turns. */
    private static View asidePage() {
        View page = shownView(R.id.aside_says);
        while (((View) page.getParent()).getId() != android.R.id.content) {
            page = (View) page.getParent();
        }
        return page;
    }

    /** A player logs in as a user would, on a device that allows what the game asks; the trip page's start opens the game. */
    private GameNewActivity playerInTheGame(String phone, String password, long tripId) {
        logIn(phone, password);
        while (Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the main tabs the login opens are not part of this
        }
        deviceAllowsTheGame();
        return gameStarted(tripId);
    }

    /** Time passes while frames come only as the clock moves: the looper runs step by step, and the requests are answered. */
    private static void framesFor(int seconds) {
        for (int i = 0; i < seconds * 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        settle();
    }

    /** The shown task detail: an answer typed and sent. */
    private static void typedAndSent(GameNewActivity game, String answer) {
        Fragment detail = shown(game, "task_detail");
        ((EditText) detail.getView().findViewById(R.id.et_qa_answer)).setText(answer);
        detail.getView().findViewById(R.id.btn_qa_answer_submit).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        settle();
    }

    /**
     * Ada's Yard Wrens (trip 2221) on Story Lane's bell, whose answer is "Bell": "Gong" is wrong, and "bell" in
     * small letters is wrong too; each plays the wrong answer's story, and the bell stays open.
     */
    @Test
    public void answerInOtherLetterCaseIsWrongAsItsStorySays() {
        GameNewActivity game = playerInTheGame("13800701700", "ada01700", 2221);
        answered(game, 4226, "Gong");
        assertEquals("That was no bell.", asideWords());
        asidePage().performClick();
        settle();
        typedAndSent(game, "bell");
        assertEquals("That was no bell.", asideWords());
        asidePage().performClick();
        settle();
        assertEquals(Arrays.asList("ERROR 0 Gong", "ERROR 0 bell"), server().answers(5700, 4226));
        assertEquals(0, server().score(5700));
        shown(game, "task_detail");
    }

    /**
     * Fred's Mill Foxes (trip 2205) at the Old Mill, the trip's only place: "11" is wrong, "12" and "Otto" are
     * right. The last answer ends the trip: its end shows, then the finish panel with the team's 20 points.
     */
    @Test
    public void lastPlaceOfTheTripFinishedEndsTheTrip() {
        GameNewActivity game = playerInTheGame("13800701701", "fred1701", 2205);
        ginaIsAt(31.2413, 121.4837); // 100 m north of the mill
        Fragment map = shown(game, "map");
        tapMapAt(map, 31.2404, 121.4837);
        ShadowChoreographer.setPaused(true); // in range the start button pulses without end: frames come as the clock moves
        ginaIsAt(31.24058, 121.4837); // 20 m from it
        map.getView().findViewById(R.id.start_mission_btn).performClick();
        framesFor(2); // the card layer slides away, the place's tasks come in
        Fragment list = shown(game, "task_list");
        cardTapped(list, 4206);
        framesFor(1); // the card's turn ends on a later frame
        typedAndSent(game, "11");
        typedAndSent(game, "12");
        cardTapped(list, 4207);
        framesFor(1);
        typedAndSent(game, "Otto");
        framesFor(2);
        Fragment end = shown(game, "view_trip_end_dialog");
        assertTrue(server().tripFinished(5701));
        end.getView().findViewById(R.id.bg).performClick();
        framesFor(3);
        View panel = shown(game, "trip_finish_bottom").getView();
        assertTrue(screen(game).containsAll(Arrays.asList("Mill Night", "Mill Foxes", "Fred")));
        assertEquals("20", ((TextView) panel.findViewById(R.id.score)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.reviewIv).getVisibility());
    }
}
