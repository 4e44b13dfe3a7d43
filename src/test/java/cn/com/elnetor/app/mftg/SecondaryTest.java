/*
 * Robolectric tests that drive the app's settings, account, team, spot-trip, photo-library,
 * point-map, AR, WeChat and language screens by tapping their views. They then read back toasts,
 * dialogs, started intents, files on disk and the records kept by the server() helper. Most tests
 * first log in or record consent, then open screens with launch(), and call settle() after any tap
 * that opens a dialog or waits on a request. The tests share state through the BundleStore
 * singleton, several MMKV stores, the access token in CommonUtil and the device directories, so
 * each test writes the values its screens read before launching them. later() moves delayed work
 * forward by advancing the main looper's clock.
 */
package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.activity.SelectLanguageActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerPointActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerPointTestActivity;
import cn.com.elnetor.app.mftg.activity.UnityPlayerTestActivity;
import cn.com.elnetor.app.mftg.message.MessageActivity;
import cn.com.elnetor.app.mftg.setting.AboutActivity;
import cn.com.elnetor.app.mftg.setting.AccountManageActivity;
import cn.com.elnetor.app.mftg.setting.AccountSafeActivity;
import cn.com.elnetor.app.mftg.setting.AccountSafeIntroduceActivity;
import cn.com.elnetor.app.mftg.setting.BindPhoneAty;
import cn.com.elnetor.app.mftg.setting.ChangePhoneAty;
import cn.com.elnetor.app.mftg.setting.FeedbackActivity;
import cn.com.elnetor.app.mftg.setting.ReportActivity;
import cn.com.elnetor.app.mftg.setting.SettingActivity;
import cn.com.elnetor.app.mftg.setting.TripCollectionActivity;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryListActivity;
import cn.com.elnetor.app.mftg.spotdetector.CollectionLibraryModeSelectionActivity;
import cn.com.elnetor.app.mftg.spotdetector.LibraryTakePhotoActivity;
import cn.com.elnetor.app.mftg.spotdetector.SpotDetectorActivity;
import cn.com.elnetor.app.mftg.spotdetector.SpotSingleActivity;
import cn.com.elnetor.app.mftg.spotdetector.SpotTripListActivity;
import cn.com.elnetor.app.mftg.spotdetector.TripPointListActivity;
import cn.com.elnetor.app.mftg.team.CreateTeamActivity;
import cn.com.elnetor.app.mftg.team.JoinTeamActivity;
import cn.com.elnetor.app.mftg.team.TeamMemberSelectActivity;
import cn.com.elnetor.app.mftg.util.AppConstants;
import cn.com.elnetor.app.mftg.util.CommonUtil;
import cn.com.elnetor.app.mftg.wxapi.WXEntryActivity;
import store.BundleStore;

/** Settings and teams: log out, creating a team, joining one by its code. */
@RunWith(RobolectricTestRunner.class)
public class SecondaryTest extends AppTest {

    /** The trip as the app keeps it before the player has a team in it. */
    private static TripBean trip(long id) {
        // The JSON gives an id, a trip capacity of 100 and a team capacity of 4, but no team. The
        // returned trip therefore starts without one, which is why the create-team tests can
        // expect getMyTeam() to stay null after a refused name.
        return TasktourApplication.getGson().fromJson(
                "{\"id\":" + id + ",\"maxPeople\":100,\"teamMaxpeople\":4}", TripBean.class);
    }

    /**
     * Logging out takes two taps. The logout button opens a dialog whose outTv shows the first
     * entry of the account_manage_logout array. Tapping that entry starts the login-choice screen,
     * finishes the account screen and leaves the stored token as an empty string.
     */
    @Test
    public void logOutClearsTheTokenAndGoesToTheLoginChoice() {
        logIn("13800000002", "bob12345");
        AccountManageActivity manage = launch(AccountManageActivity.class, new Intent());
        // The button only opens the dialog, so settle() must run before shownView() can find
        // outTv.
        manage.findViewById(R.id.btn_setting_account_logout).performClick();
        settle();
        TextView out = (TextView) shownView(R.id.outTv);
        assertNotNull(out);
        assertEquals(manage.getResources().getStringArray(R.array.account_manage_logout)[0], out.getText().toString());

        out.performClick();
        settle();
        Intent next = nextStarted(manage);
        assertEquals(ChoseLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(manage.isFinishing());
        assertEquals("", CommonUtil.getToken());
    }

    /**
     * The trip is placed in BundleStore.currentTrip before launch, and the created team is read
     * back from that same field. A refused name must leave the field's team null, while a good one
     * must give it the typed name and a positive id.
     */
    @Test
    public void createTeamRefusesAnEmptyNameAndCreatesANamedTeam() {
        logIn("13800000006", "frank123");
        BundleStore.getInstance().currentTrip = trip(2001);
        CreateTeamActivity create = launch(CreateTeamActivity.class, new Intent());
        EditText name = create.findViewById(R.id.et_input_team_name);

        // A name of only three spaces gets the team_info_can_not_be_null toast and keeps the
        // screen open, so a blank name counts as empty here.
        name.setText("   ");
        create.findViewById(R.id.btn_team_create).performClick();
        settle();
        assertEquals(create.getString(R.string.team_info_can_not_be_null), lastToast());
        assertFalse(create.isFinishing());
        assertNull(BundleStore.getInstance().currentTrip.getMyTeam());

        name.setText("Night Owls");
        create.findViewById(R.id.btn_team_create).performClick();
        settle();
        assertTrue(create.isFinishing());
        assertEquals("Night Owls", BundleStore.getInstance().currentTrip.getMyTeam().getName());
        // The id must be above zero, which shows the team came back with an id assigned and not
        // just the typed name.
        assertTrue(BundleStore.getInstance().currentTrip.getMyTeamId() > 0);
    }

    /**
     * JoinTeamActivity gets its input from four BundleStore keys: the team code to look up, the
     * trip, a team type of 0, and a null current team. An unknown code is still shown on screen,
     * with an empty member list.
     */
    @Test
    public void joiningWithAWrongTeamCodeIsRefused() {
        logIn("13800000001", "alice123");
        BundleStore.getInstance().put("bundle.team.desc", "NOSUCH99");
        BundleStore.getInstance().put("bundle.trip", trip(2001));
        BundleStore.getInstance().put("bundle.team.type", 0);
        BundleStore.getInstance().put("bundle.my.team", null);
        JoinTeamActivity join = launch(JoinTeamActivity.class, new Intent());
        assertTrue(screen(join).contains("NOSUCH99"));
        RecyclerView members = join.findViewById(R.id.member_list);
        assertEquals(0, members.getAdapter().getItemCount());

        // With no members found, confirming gets the refusal text checked below as a toast. No
        // team is stored for the player afterwards.
        join.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("You are already in a team of this trip", lastToast());
        Intent result = Shadows.shadowOf(join).getResultIntent();
        // The screen may never set a result, so a null result intent and one without a "data"
        // extra both count as nothing joined.
        assertTrue(result == null || !result.hasExtra("data"));
        assertNull(BundleStore.getInstance().get("bundle.my.team"));
    }

    @Test
    public void createTeamWithATakenNameIsRefusedAndStays() {
        logIn("13800000003", "carol123");
        BundleStore.getInstance().currentTrip = trip(2001);
        CreateTeamActivity create = launch(CreateTeamActivity.class, new Intent());
        ((EditText) create.findViewById(R.id.et_input_team_name)).setText("Red Foxes");
        create.findViewById(R.id.btn_team_create).performClick();
        settle();
        assertTrue(screen(create).contains("Team name already taken"));
        assertFalse(create.isFinishing());
        assertNull(BundleStore.getInstance().currentTrip.getMyTeam());
    }

    /**
     * A known code lists two members with the leader first. Cancel then finishes the screen with
     * RESULT_CANCELED and joins nothing.
     */
    @Test
    public void aRightTeamCodeShowsItsMembersLeaderFirstAndCancelJoinsNothing() {
        logIn("13800000003", "carol123");
        BundleStore.getInstance().put("bundle.team.desc", "FOX2024");
        BundleStore.getInstance().put("bundle.trip", trip(2001));
        BundleStore.getInstance().put("bundle.team.type", 0);
        JoinTeamActivity join = launch(JoinTeamActivity.class, new Intent());
        RecyclerView members = join.findViewById(R.id.member_list);
        assertEquals(2, members.getAdapter().getItemCount());
        // A measure spec of 0 is UNSPECIFIED with size 0, so the list sizes to its content. The
        // layout call then places it in a 1080 by 1920 box, so its rows exist as child views for
        // collect() to read.
        members.measure(0, 0);
        members.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        collect(members, names);
        assertEquals("Alice", names.get(0));
        assertTrue(names.contains("Bob"));

        // No settle() is needed, because cancelling finishes the screen at once without a request.
        join.findViewById(R.id.cancel_btn).performClick();
        assertTrue(join.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(join).getResultCode());
    }

    /**
     * Returns the last text that collect() finds inside the view. For the rows used here that is
     * the value at the row's end, such as the cache size or the masked phone. A view with no text
     * makes out.get(-1) throw IndexOutOfBoundsException.
     */
    private static String rowValue(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        return out.get(out.size() - 1);
    }

    /**
     * The test writes 3 * 1024 * 1024 = 3145728 zero bytes into the external cache directory, and
     * the row shows "3.00MB". A megabyte here is 1024 * 1024 bytes, printed with two decimals.
     * After clearing, the row reads "0MB" with no decimals.
     */
    @Test
    public void clearingTheCacheEmptiesItAndTheRowShowsZero() throws Exception {
        logIn("13800000002", "bob12345");
        java.io.File junk = new java.io.File(context.getExternalCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        View row = setting.findViewById(R.id.cache_manage);
        assertEquals("3.00MB", rowValue(row));

        // Tapping the row opens a confirm dialog, and its outTv is the confirm action that deletes
        // the file.
        row.performClick();
        settle();
        shownView(R.id.outTv).performClick();
        settle();
        assertFalse(junk.exists());
        assertEquals("0MB", rowValue(row));
    }

    /**
     * With consent recorded but the token emptied, the language, about and account-safety rows
     * still open their screens. nextStarted() is read right after each tap so that each assert
     * sees the intent that tap started.
     */
    @Test
    public void settingRowsOpenLanguageAboutAndSafety() {
        consentGiven();
        CommonUtil.setAccessToken("");
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        setting.findViewById(R.id.language).performClick();
        assertEquals(SelectLanguageActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        setting.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        setting.findViewById(R.id.account_safe).performClick();
        assertEquals(AccountSafeActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // logged out: account management and the cache row do nothing
        setting.findViewById(R.id.account_manage).performClick();
        setting.findViewById(R.id.cache_manage).performClick();
        settle();
        // A null next intent and no outTv dialog show that neither of the last two taps started a
        // screen or opened the cache dialog.
        assertNull(nextStarted(setting));
        assertNull(shownView(R.id.outTv));
    }

    /**
     * The feedback screen is launched with the very intent the settings row started, so it gets
     * the same extras a real tap would give it.
     */
    @Test
    public void feedbackNeedsAQuestionAndIsHandedInAndTheReportRowOpensTheReportScreen() {
        logIn("13800401407", "kate1407");
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        setting.findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = launch(FeedbackActivity.class, nextStarted(setting));
        type(feedback, R.id.feedback_name_et, "Kate");
        // Only the name is filled in, so the commit is refused with pls_input_feedback and the
        // screen stays open.
        feedback.findViewById(R.id.feedback_commit_tv).performClick();
        settle();
        assertEquals(feedback.getString(R.string.pls_input_feedback), lastToast());
        assertFalse(feedback.isFinishing());

        // The question is padded with spaces. It is accepted, the screen finishes, and the server
        // helper's feedbacks() then holds the question text.
        type(feedback, R.id.feedback_question_et, "  The map froze at the harbour  ");
        feedback.findViewById(R.id.feedback_commit_tv).performClick();
        settle();
        assertEquals(feedback.getString(R.string.feedback_commit_success), lastToast());
        assertTrue(feedback.isFinishing());
        assertTrue(server().feedbacks().contains("The map froze at the harbour"));

        setting.findViewById(R.id.report).performClick();
        assertEquals(ReportActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
    }

    /**
     * The installed versionCode is set to 0, so the server's version is newer. The check then
     * shows an AlertDialog naming version "1.0.0" with the notes "First release.".
     */
    @Test
    public void aboutFindsANewerVersionOnTheServerAndOpensThePolicies() {
        consentGiven();
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 0;
        AboutActivity about = launch(AboutActivity.class, new Intent());
        about.findViewById(R.id.tv_check_version).performClick();
        settle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(screen(about).contains(about.getString(R.string.update_found_new_version, "1.0.0")));
        assertTrue(screen(about).contains("First release."));

        // The privacy row starts UserAgreementActivity with a policy_type extra of
        // "privacyClause".
        about.findViewById(R.id.privacy_agreement).performClick();
        Intent policy = nextStarted(about);
        assertEquals(cn.com.elnetor.app.mftg.account.UserAgreementActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("privacyClause", policy.getStringExtra("policy_type"));
    }

    /**
     * One hub instance is used for both states. While logged out, the first row sends the user to
     * the login choice. After logIn(), the same screen, not relaunched, opens the spot-trip,
     * photo-library and point-map lists, so the login state is checked at tap time and not at
     * launch.
     */
    @Test
    public void tripCollectionOpensItsListsOnlyWhenLoggedIn() {
        consentGiven();
        CommonUtil.setAccessToken("");
        TripCollectionActivity hub = launch(TripCollectionActivity.class, new Intent());
        hub.findViewById(R.id.trip_location_collection).performClick();
        assertEquals(ChoseLoginActivity.class.getName(), nextStarted(hub).getComponent().getClassName());

        logIn("13800000003", "carol123");
        hub.findViewById(R.id.trip_location_collection).performClick();
        assertEquals(SpotTripListActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.material_library_collection).performClick();
        assertEquals(CollectionLibraryListActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.trip_point_collection).performClick();
        assertEquals(TripPointListActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    /**
     * Measures the list at EXACTLY 1080 by 1920 and lays it out, so the RecyclerView binds the
     * rows that fit in that box. It then returns every text collect() finds in those rows. Rows
     * below 1920 pixels are not bound, so their texts are not returned.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    /** The shown row of a list that holds this text. */
    private static View row(RecyclerView list, String text) {
        // rows() is called here only for its layout, so the bound children exist. Each child is
        // checked for an exact text match and the child itself is returned. A row that is not
        // found or not bound gives null, so callers that chain findViewById would throw
        // NullPointerException.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (out.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Grants fine and coarse location to the application instance, so checkSelfPermission reports
     * both as granted.
     */
    private void grantLocation() {
        Shadows.shadowOf(TasktourApplication.getInstance()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets the et_input field of the dialog now shown and taps its tv_confirm view. The trip,
     * point, library and folder name dialogs all use it. An empty text is passed through as is, so
     * the refusal toast can be checked.
     */
    private static void typeAndConfirm(String text) {
        ((EditText) shownView(R.id.et_input)).setText(text);
        shownView(R.id.tv_confirm).performClick();
        settle();
    }

    @Test
    public void aSpotTripIsCreatedRenamedDeletedAndFoundBySearch() {
        logIn("13800401401", "dora1401");
        grantLocation();
        SpotTripListActivity list = launch(SpotTripListActivity.class, new Intent());
        RecyclerView trips = list.findViewById(R.id.my_trip_rec);
        // The first two texts of the list are the first trip's name and "7401", the id that
        // spotEditor() uses for this trip.
        assertEquals(java.util.Arrays.asList("Harbour Loop", "7401"), rows(trips).subList(0, 2));

        // Adding goes through two dialogs. traceTv picks the trace style, then the name dialog
        // follows. The editor is started with the typed name and a tripStyle of
        // TripBean.PLATFORM_TRACE, and the list grows from 2 to 3 rows.
        list.findViewById(R.id.add_spot_trip).performClick();
        settle();
        shownView(R.id.traceTv).performClick();
        settle();
        typeAndConfirm("Tea Houses");
        Intent editor = nextStarted(list);
        assertEquals(SpotDetectorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Tea Houses", editor.getStringExtra("tripName"));
        assertEquals((int) TripBean.PLATFORM_TRACE, editor.getIntExtra("tripStyle", -1));
        assertEquals(3, trips.getAdapter().getItemCount());

        // teaRow is kept and reused after the rename, so the test relies on the adapter rebinding
        // the same row view. A long press on the row's shadowLayout opens a menu in which item1
        // renames the trip and item2 deletes it.
        View teaRow = row(trips, "Tea Houses").findViewById(R.id.shadowLayout);
        teaRow.performLongClick();
        settle();
        shownView(R.id.item1).performClick();
        settle();
        typeAndConfirm("Tea Gardens");
        assertTrue(rows(trips).contains("Tea Gardens"));
        teaRow.performClick();
        settle();
        // A plain tap on the renamed row opens the editor with the new name, so the rename changed
        // the row's data and not only its text.
        assertEquals("Tea Gardens", nextStarted(list).getStringExtra("tripName"));

        teaRow.performLongClick();
        settle();
        shownView(R.id.item2).performClick();
        settle();
        // Delete asks for confirmation through tv_confirm. The list then drops back to 2 rows.
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertEquals(2, trips.getAdapter().getItemCount());

        // A fresh launch loads the list again, so the deleted trip must be gone from the stored
        // trips, not only from the old adapter.
        SpotTripListActivity again = launch(SpotTripListActivity.class, new Intent());
        List<String> shown = rows(again.findViewById(R.id.my_trip_rec));
        assertTrue(shown.contains("Harbour Loop"));
        assertFalse(shown.contains("Tea Gardens"));

        // An empty search is refused with the search_empty toast, checked with no settle().
        // Lower-case "canal" then finds "Canal Walk" and drops "Harbour Loop" from the rows shown.
        EditText search = again.findViewById(R.id.search_input);
        search.setText("");
        again.findViewById(R.id.searchTv).performClick();
        assertEquals(again.getString(R.string.search_empty), lastToast());
        search.setText("canal");
        again.findViewById(R.id.searchTv).performClick();
        settle();
        shown = rows(again.findViewById(R.id.my_trip_rec));
        assertTrue(shown.contains("Canal Walk"));
        assertFalse(shown.contains("Harbour Loop"));
    }

    /** Lets the app's delayed work (posted with a delay) come due, then settles. */
    private static void later(long millis) {
        // Advances the main looper's clock by millis and runs each task that falls due in that
        // span, then settle() lets the work they started finish. Calls add up, so later(10000)
        // followed by later(21000) reaches 31 seconds after launch.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** A location fix near the harbour, as the device's GPS gives it. */
    private void locatedAt(double lat, double lon) {
        // Turns on location and the GPS provider in the shadow LocationManager, then delivers one
        // GPS fix with 8 m accuracy, stamped with the current time. Tests call this before
        // launching the screen that reads the position.
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.shadows.ShadowLocationManager shadow = Shadows.shadowOf(lm);
        shadow.setLocationEnabled(true);
        shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        shadow.simulateLocation(fix);
    }

    /**
     * Builds the editor intent for an existing trip. tripId is narrowed to int, lineStyle is
     * "modify", both trip and map style are 1, and share_to_eaccount, mapImage and ossUrl are
     * empty strings. Tests put a non-empty share_to_eaccount on it to open a shared trip.
     */
    private static Intent spotEditor(long tripId, String name) {
        return new Intent().putExtra("tripId", (int) tripId).putExtra("lineStyle", "modify").putExtra("tripStyle", 1)
                .putExtra("share_to_eaccount", "").putExtra("tripName", name).putExtra("mapStyle", 1)
                .putExtra("mapImage", "").putExtra("ossUrl", "");
    }

    /**
     * The trip opens with two points, shown as "(2)" at the end of pointListNumTv. Tapping
     * spotPointRl starts a new point at the map centre, which follows the simulated fix, so latTv
     * reads "30.523" from latitude 30.5230, printed without its trailing zero.
     */
    @Test
    public void theSpotEditorAddsAPointAtTheMapCentreRenamesOneAndDeletesOne() {
        logIn("13800401401", "dora1401");
        grantLocation();
        locatedAt(30.5230, 122.1150);
        SpotDetectorActivity editor = launch(SpotDetectorActivity.class, spotEditor(7401, "Harbour Loop"));
        later(1000);
        TextView count = editor.findViewById(R.id.pointListNumTv);
        assertTrue(count.getText().toString().endsWith("(2)"));

        editor.findViewById(R.id.spotPointRl).performClick();
        later(1000);
        assertEquals("30.523", ((TextView) editor.findViewById(R.id.latTv)).getText().toString());
        ((EditText) editor.findViewById(R.id.editPointEt)).setText("Ferry Gate");
        later(5000); // the save button ignores a tap within 800 ms of the last one (clocks restart per test)
        editor.findViewById(R.id.savePointTv).performClick();
        settle();
        // Saving the named point raises the count from "(2)" to "(3)".
        assertTrue(count.getText().toString().endsWith("(3)"));

        com.youth.banner.Banner<?, ?> banner = editor.findViewById(R.id.banner);
        // The point cards sit in a Banner whose ViewPager2 holds a RecyclerView as its first
        // child, so row() can search that list for a card.
        RecyclerView cards = (RecyclerView) banner.getViewPager2().getChildAt(0);
        // Deleting the "Fish Market" card needs the confirm dialog, then the count falls back to
        // "(2)".
        row(cards, "Fish Market").findViewById(R.id.deleteIv).performClick();
        settle();
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertTrue(count.getText().toString().endsWith("(2)"));

        // A new editor instance loads the trip again, so pointRec must list the saved "Ferry Gate"
        // and the untouched "Lighthouse" but not the deleted point.
        SpotDetectorActivity again = launch(SpotDetectorActivity.class, spotEditor(7401, "Harbour Loop"));
        later(1000);
        List<String> points = rows(again.findViewById(R.id.pointRec));
        assertTrue(points.contains("Ferry Gate"));
        assertTrue(points.contains("Lighthouse"));
        assertFalse(points.contains("Fish Market"));

        RecyclerView againCards = (RecyclerView) ((com.youth.banner.Banner<?, ?>) again.findViewById(R.id.banner)).getViewPager2().getChildAt(0);
        // adjustPoint on a card reopens the edit panel for that point. After saving a new name, a
        // third editor lists "Ferry Pier" and no longer "Ferry Gate".
        row(againCards, "Ferry Gate").findViewById(R.id.adjustPoint).performClick();
        later(1000);
        ((EditText) again.findViewById(R.id.editPointEt)).setText("Ferry Pier");
        later(5000);
        again.findViewById(R.id.savePointTv).performClick();
        settle();
        SpotDetectorActivity renamed = launch(SpotDetectorActivity.class, spotEditor(7401, "Harbour Loop"));
        later(1000);
        points = rows(renamed.findViewById(R.id.pointRec));
        assertTrue(points.contains("Ferry Pier"));
        assertFalse(points.contains("Ferry Gate"));
    }

    /**
     * Sets the text of an EditText on the given screen. The cast throws ClassCastException if the
     * id names another kind of view.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The picture code is read from the server helper, so the SMS request passes. The SMS code
     * sent to the old number is then read back the same way and must not be null.
     */
    @Test
    public void changingThePhoneNeedsTheCodeSentToTheOldOne() {
        logIn("13800401402", "evan1402");
        ChangePhoneAty change = launch(ChangePhoneAty.class, new Intent());
        type(change, R.id.tv_old_phone, "13800401402");
        type(change, R.id.et_new_phone, "13800401452");
        type(change, R.id.et_pic_vcode, server().lastImageCode());
        change.findViewById(R.id.view_get_code).performClick();
        settle();
        assertEquals(change.getString(R.string.success_get_phone_verify_code), lastToast());
        String code = server().lastCode("13800401402");
        assertNotNull(code);

        // This always picks a code that differs from the real one: "111111" if the real code is
        // "000000", otherwise "000000". The first confirm therefore gets "Verification code
        // error".
        type(change, R.id.et_vcode, code.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("Verification code error", lastToast());

        type(change, R.id.et_vcode, code);
        change.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(change.getString(R.string.change_phone_message), lastToast());
        // The last login uses the new number with the unchanged password, so the change is checked
        // through a real login.
        logIn("13800401452", "evan1402");
    }

    /**
     * After a refused picture code, the get-code view must show phone_get_code again two seconds
     * later, so no SMS countdown is running. A second request with the right picture code then
     * goes out at once and gets the success toast.
     */
    @Test
    public void aWrongPictureCodeLetsTheUserAskForTheSmsCodeAgainAtOnce() {
        logIn("13800401402", "evan1402");
        ChangePhoneAty change = launch(ChangePhoneAty.class, new Intent());
        type(change, R.id.tv_old_phone, "13800401402");
        type(change, R.id.et_new_phone, "13800401452");
        type(change, R.id.et_pic_vcode, "wrong");
        change.findViewById(R.id.view_get_code).performClick();
        settle();
        assertEquals(change.getString(R.string.vcode_error), lastToast());

        type(change, R.id.et_pic_vcode, server().lastImageCode());
        later(2000);
        TextView getCode = change.findViewById(R.id.view_get_code);
        assertEquals(change.getString(R.string.phone_get_code), getCode.getText().toString());
        getCode.performClick();
        settle();
        assertEquals(change.getString(R.string.success_get_phone_verify_code), lastToast());
    }

    /**
     * Binding sets a phone and password for the logged-in account. As with the phone change, a
     * code that surely differs from the real one is refused and keeps the screen open, and the
     * real code finishes it. Logging in with the new phone and password then shows the bind was
     * stored.
     */
    @Test
    public void aPhoneBoundWithAPasswordLogsInButNotWithAWrongCode() {
        logIn("13800401406", "jack1406");
        BindPhoneAty bind = launch(BindPhoneAty.class, new Intent());
        type(bind, R.id.et_phone, "13800401460");
        type(bind, R.id.et_pwd, "jack9999");
        type(bind, R.id.et_pic_vcode, server().lastImageCode());
        bind.findViewById(R.id.view_get_code).performClick();
        settle();
        String code = server().lastCode("13800401460");
        assertNotNull(code);

        type(bind, R.id.et_vcode, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("Verification code error", lastToast());
        assertFalse(bind.isFinishing());

        type(bind, R.id.et_vcode, code);
        bind.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertTrue(bind.isFinishing());
        CommonUtil.setAccessToken(""); // logged out, then in with the bound phone
        logIn("13800401460", "jack9999");
    }

    /**
     * The cancel screen holds its submit action behind a countdown. Waiting 31 seconds from launch
     * lets a logged-out user open the confirm dialog. Confirming then shows the
     * account_cancel_fail panel with the text "User not logged in".
     */
    @Test
    public void cancellingTheAccountWaitsOutTheCountdownAndNeedsASession() {
        consentGiven();
        CommonUtil.setAccessToken("");
        AccountSafeIntroduceActivity refused = launch(AccountSafeIntroduceActivity.class, new Intent());
        later(31000);
        refused.findViewById(R.id.commit_account_cancel_tv).performClick();
        settle();
        shownView(R.id.account_cancel_dialog_confirm).performClick();
        settle();
        assertEquals(View.VISIBLE, refused.findViewById(R.id.account_cancel_fail).getVisibility());
        assertTrue(screen(refused).contains("User not logged in"));

        logIn("13800401403", "gina1403");
        AccountSafeActivity safe = launch(AccountSafeActivity.class, new Intent());
        // The account_info_rl row of the safety screen is the way into the cancel screen.
        safe.findViewById(R.id.account_info_rl).performClick();
        assertEquals(AccountSafeIntroduceActivity.class.getName(), nextStarted(safe).getComponent().getClassName());

        AccountSafeIntroduceActivity intro = launch(AccountSafeIntroduceActivity.class, new Intent());
        View submit = intro.findViewById(R.id.commit_account_cancel_tv);
        // At 10 seconds after launch, the submit tap opens no confirm dialog, so the countdown is
        // still running. After another 21 seconds, 31 in all, the same view opens it.
        later(10000);
        submit.performClick();
        settle();
        assertNull(shownView(R.id.account_cancel_dialog_confirm));

        later(21000);
        submit.performClick();
        settle();
        shownView(R.id.account_cancel_dialog_confirm).performClick();
        settle();
        // Success shows account_cancel_success, empties the token, and leaves the server record
        // with no phone. Seven seconds later the screen starts the login choice and finishes.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.account_cancel_success).getVisibility());
        assertEquals("", CommonUtil.getToken());
        assertNull(server().accountField(1403, "phone"));

        later(7000);
        assertEquals(ChoseLoginActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    /** Taps the row of the member list that shows this name. */
    private static void tapMember(android.widget.ListView list, String name) {
        // Lays the ListView out in a 1080 by 1920 box so its visible rows exist, then clicks the
        // first row whose texts include the name. A name found in no laid-out row fails the test
        // with an AssertionError.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> out = new ArrayList<>();
            collect(list.getChildAt(i), out);
            if (out.contains(name)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Builds the team as BundleStore keeps it: team 5401 of trip 2001 with leader 1404. Its
     * hasMembers list is the comma-joined JSON member objects passed in.
     */
    private static cn.com.elnetor.app.mftg.funbase.TeamInfoBean heronsAsKept(String members) {
        return TasktourApplication.getGson().fromJson("{\"id\":5401,\"tripId\":2001,\"name\":\"Blue Herons\",\"leaderId\":1404,"
                + "\"hasMembers\":[" + members + "]}", cn.com.elnetor.app.mftg.funbase.TeamInfoBean.class);
    }

    /**
     * Three members are passed in, but the list shows two rows, one fewer than the team holds. In
     * multi mode, confirming with nobody picked gets the team_pls_remove_people toast.
     */
    @Test
    public void theLeaderKicksAMemberThenHandsOverAndCanKickNoMore() {
        logIn("13800401404", "hugo1404");
        String hugo = "{\"id\":1404,\"firstName\":\"Hugo\"}";
        String ivy = "{\"id\":1405,\"firstName\":\"Ivy\"}";
        String jack = "{\"id\":1406,\"firstName\":\"Jack\"}";
        BundleStore.getInstance().put("bundle.trip", trip(2001));
        BundleStore.getInstance().put("bundle.my.team", heronsAsKept(hugo + "," + ivy + "," + jack));
        BundleStore.getInstance().put("bundle.is.multi", true);
        TeamMemberSelectActivity kick = launch(TeamMemberSelectActivity.class, new Intent());
        android.widget.ListView list = kick.findViewById(R.id.data_list);
        assertEquals(2, list.getAdapter().getCount());
        kick.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(kick.getString(R.string.team_pls_remove_people), lastToast());
        // Removing one member finishes with RESULT_OK. The team read back from bundle.my.team then
        // has two members, so the screen writes the changed team back under that key.
        tapMember(list, "Ivy");
        kick.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertTrue(kick.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(kick).getResultCode());
        assertEquals(2, ((cn.com.elnetor.app.mftg.funbase.TeamInfoBean) BundleStore.getInstance().get("bundle.my.team")).hasMembers.size());

        // With bundle.is.multi false, the same screen hands over the leader role: picking the
        // member with id 1406 makes 1406 the team's leaderId.
        BundleStore.getInstance().put("bundle.is.multi", false);
        TeamMemberSelectActivity hand = launch(TeamMemberSelectActivity.class, new Intent());
        tapMember(hand.findViewById(R.id.data_list), "Jack");
        hand.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertTrue(hand.isFinishing());
        assertEquals(1406, ((cn.com.elnetor.app.mftg.funbase.TeamInfoBean) BundleStore.getInstance().get("bundle.my.team")).getLeaderId());

        // Back in multi mode, the logged-in account is no longer leader. The removal is refused
        // with "Only the leader can remove members" and the screen stays open.
        BundleStore.getInstance().put("bundle.is.multi", true);
        TeamMemberSelectActivity again = launch(TeamMemberSelectActivity.class, new Intent());
        tapMember(again.findViewById(R.id.data_list), "Jack");
        again.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals("Only the leader can remove members", lastToast());
        assertFalse(again.isFinishing());
    }

    /** A downloaded skin pack as the game's skin download leaves it: every section present, plain values. */
    private void skinPackUnpacked() throws Exception {
        // Selects skin id 0 in the "skin" MMKV store. It then writes skinConfig.json into the "0"
        // folder of the external skin directory, as UTF-8 JSON of a SkinBean filled by filled().
        com.tencent.mmkv.MMKV.mmkvWithID("skin").encode("skinId", 0);
        java.io.File dir = new java.io.File(context.getExternalFilesDir("skin"), "0");
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, "skinConfig.json").toPath(), new com.google.gson.Gson()
                .toJson(filled(cn.com.elnetor.app.mftg.funbase.SkinBean.class, 0)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static Object filled(Class<?> type, int depth) throws Exception {
        // Creates an instance through the no-argument constructor, made accessible so a private
        // one works too. A type without such a constructor throws NoSuchMethodException.
        java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        Object bean = ctor.newInstance();
        // Walks from the type up through its superclasses and stops before Object, so fields
        // inherited from a superclass are filled as well.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Static fields are skipped, so class-wide values are left as they are.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == String.class) {
                    // A field whose lower-cased name contains "color" gets "#FF000000", an ARGB
                    // colour string any colour parser accepts. Other String fields get "".
                    f.set(bean, f.getName().toLowerCase().contains("color") ? "#FF000000" : "");
                } else if (t == Integer.class) {
                    f.set(bean, 1);
                } else if (List.class.isAssignableFrom(t)) {
                    f.set(bean, new ArrayList<>());
                } else if (depth < 8 && t.getName().startsWith(cn.com.elnetor.app.mftg.funbase.SkinBean.class.getName())) {
                    f.set(bean, filled(t, depth + 1));
                }
            }
        }
        return bean;
    }

    /**
     * Works like rows() but for a ListView, and with a 4000-pixel-high box so that more message
     * rows are laid out and their texts collected.
     */
    private static List<String> listed(android.widget.ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(list, out);
        return out;
    }

    /**
     * The message list depends on both the trip in bundle.trip and the logged-in account. One
     * account sees "Welcome" and "Bring the brass key.", while another sees the general message
     * but not "For Bob". A trip with no messages shows the no_msg view instead.
     */
    @Test
    public void tripMessagesShowThoseForAllAndForThePlayerOnly() throws Exception {
        logIn("13800000002", "bob12345");
        skinPackUnpacked();
        // The trip JSON carries only id and title. The title appears in the screen's text.
        TripBean oldTown = TasktourApplication.getGson().fromJson("{\"id\":2001,\"title\":\"Old Town Mystery\"}", TripBean.class);
        BundleStore.getInstance().put("bundle.trip", oldTown);
        MessageActivity bobs = launch(MessageActivity.class, new Intent());
        assertTrue(screen(bobs).contains("Old Town Mystery"));
        List<String> shown = listed(bobs.findViewById(R.id.msg_list));
        assertTrue(shown.contains("Welcome"));
        assertTrue(shown.contains("Bring the brass key."));

        logIn("13800401404", "hugo1404");
        MessageActivity hugos = launch(MessageActivity.class, new Intent());
        shown = listed(hugos.findViewById(R.id.msg_list));
        assertTrue(shown.contains("The old town opens its gates at nine."));
        assertFalse(shown.contains("For Bob"));

        BundleStore.getInstance().put("bundle.trip", trip(2002));
        MessageActivity none = launch(MessageActivity.class, new Intent());
        assertEquals(View.VISIBLE, none.findViewById(R.id.no_msg).getVisibility());
    }

    /**
     * Creating a library goes from the list to the mode screen, where the indoor choice and a name
     * lead on to the photo screen. The mode screen finishes at that point.
     */
    @Test
    public void aPhotoLibraryIsCreatedItsFolderTreeEditedAndANameNotTakenTwice() {
        logIn("13800401401", "dora1401");
        Shadows.shadowOf(TasktourApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CollectionLibraryListActivity list = launch(CollectionLibraryListActivity.class, new Intent());
        list.findViewById(R.id.add_spot_trip).performClick();
        Intent pick = nextStarted(list);
        assertEquals(CollectionLibraryModeSelectionActivity.class.getName(), pick.getComponent().getClassName());

        CollectionLibraryModeSelectionActivity mode = launch(CollectionLibraryModeSelectionActivity.class, pick);
        mode.findViewById(R.id.indoorShadowLayout).performClick();
        settle();
        typeAndConfirm("Museum Wing");
        // The photo screen is started after a short delay, which later(300) lets come due before
        // nextStarted() is read.
        later(300);
        Intent photos = nextStarted(mode);
        assertEquals(LibraryTakePhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertTrue(mode.isFinishing());

        LibraryTakePhotoActivity library = launch(LibraryTakePhotoActivity.class, photos);
        // A library is a folder named after it under externalFilesDir("opi"). Each folder inside
        // is named by its 1-based place, a dot and its title, so a new library holds "1.<default
        // directory>/1.<default group>".
        java.io.File root = new java.io.File(context.getExternalFilesDir("opi"), "Museum Wing");
        String directory = "1." + library.getString(R.string.folder_default_directory);
        assertTrue(new java.io.File(root, directory + "/1." + library.getString(R.string.folder_default_group)).isDirectory());
        RecyclerView level1 = library.findViewById(R.id.rvLevel1);
        rows(level1);
        // The add button on the row at adapter position 1 makes a second directory. Naming it
        // "Halls" adds "2.Halls" with its own "1.<new group>" folder inside.
        level1.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnAdd).performClick();
        settle();
        typeAndConfirm("Halls");
        assertTrue(new java.io.File(root, "2.Halls/1." + library.getString(R.string.folder_new_group)).isDirectory());
        // The list is laid out again before each tap, because the add or rename rebuilds its rows
        // and findViewHolderForAdapterPosition reads only laid-out holders.
        rows(level1);
        level1.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_more).performClick();
        settle();
        // In the more menu, item2 renames. The folder becomes "2.Galleries" and "2.Halls" is gone,
        // so the rename moves the folder on disk and keeps its number.
        shownView(R.id.item2).performClick();
        settle();
        typeAndConfirm("Galleries");
        assertTrue(new java.io.File(root, "2.Galleries").isDirectory());
        assertFalse(new java.io.File(root, "2.Halls").exists());
        rows(level1);
        level1.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_more).performClick();
        settle();
        // item3 deletes after confirmation. Only the renamed folder goes, and the default
        // directory stays.
        shownView(R.id.item3).performClick();
        settle();
        shownView(R.id.tv_confirm).performClick();
        settle();
        assertFalse(new java.io.File(root, "2.Galleries").exists());
        assertTrue(new java.io.File(root, directory).isDirectory());

        // The library shows up in a fresh list. Creating a second one with the same name is
        // refused with library_name_exist, and the mode screen stays open.
        CollectionLibraryListActivity again = launch(CollectionLibraryListActivity.class, new Intent());
        assertTrue(rows(again.findViewById(R.id.my_trip_rec)).contains("Museum Wing"));
        again.findViewById(R.id.add_spot_trip).performClick();
        CollectionLibraryModeSelectionActivity twice = launch(CollectionLibraryModeSelectionActivity.class, nextStarted(again));
        twice.findViewById(R.id.indoorShadowLayout).performClick();
        settle();
        typeAndConfirm("Museum Wing");
        later(300);
        assertEquals(twice.getString(R.string.library_name_exist), lastToast());
        assertFalse(twice.isFinishing());
    }

    /**
     * The header shows maps used over a limit, "1/20" for this account. In this menu item2 renames
     * and item1 deletes, the other way round from the spot-trip list.
     */
    @Test
    public void aPointCloudMapIsRenamedPreviewedInTheScannerAndDeleted() throws Exception {
        logIn("13800401401", "dora1401");
        grantLocation();
        // Storing isSupportOtherAR as true in the "supportARInfo" MMKV store sets this device up
        // as supporting AR. The not-supported test removes the same key.
        com.tencent.mmkv.MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", true);
        TripPointListActivity maps = launch(TripPointListActivity.class, new Intent());
        assertTrue(screen(maps).contains("1/20"));
        RecyclerView list = maps.findViewById(R.id.my_trip_rec);
        row(list, "Old Library").findViewById(R.id.shadowLayout).performLongClick();
        settle();
        shownView(R.id.item2).performClick();
        settle();
        typeAndConfirm("Reading Room");
        assertTrue(rows(list).contains("Reading Room"));

        row(list, "Reading Room").findViewById(R.id.previewTv).performClick();
        settle();
        Intent scan = nextStarted(maps);
        assertEquals(UnityPlayerPointActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner intent carries a spatialJson string whose scanInfo object holds the map's
        // new name and its id.
        org.json.JSONObject info = new org.json.JSONObject(scan.getStringExtra("spatialJson")).getJSONObject("scanInfo");
        assertEquals("Reading Room", info.getString("mapName"));
        assertEquals("MAP-LIBRARY", info.getString("mapId"));

        UnityPlayerPointActivity scanner = launch(UnityPlayerPointActivity.class, scan);
        // On UNITY_INIT the scanner sends Unity the same spatialJson string, read back from
        // UnityPlayer.lastMessage.
        scanner.U3d_SendMsg("UNITY_INIT");
        assertEquals(scan.getStringExtra("spatialJson"), com.unity3d.player.UnityPlayer.lastMessage);
        // Uploading data for the map finishes the scanner with RESULT_OK and a result intent whose
        // isSupportSpatialMap extra is true.
        scanner.U3d_UploadData("{\"Name\":\"Reading Room\",\"ID\":\"MAP-LIBRARY\",\"Image\":\"/sdcard/map.jpg\"}");
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultCode());
        assertTrue(Shadows.shadowOf(scanner).getResultIntent().getBooleanExtra("isSupportSpatialMap", false));

        row(list, "Reading Room").findViewById(R.id.shadowLayout).performLongClick();
        settle();
        shownView(R.id.item1).performClick();
        settle();
        shownView(R.id.tv_confirm).performClick();
        settle();
        // The adapter count includes header views and, when shown, one empty view. Both are taken
        // away so that only data rows are counted, and these must be zero after the delete. A
        // fresh launch then shows "0/20".
        assertEquals(0, list.getAdapter().getItemCount() - ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount() - (((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).hasEmptyView() ? 1 : 0));
        TripPointListActivity again = launch(TripPointListActivity.class, new Intent());
        assertTrue(screen(again).contains("0/20"));
    }

    @Test
    public void aNewScansImageGoesToTheObjectStoreAndTheMapIsSavedAndListed() throws Exception {
        logIn("13800401407", "kate1407");
        grantLocation();
        Shadows.shadowOf(TasktourApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.tencent.mmkv.MMKV.mmkvWithID("supportARInfo").encode("isSupportOtherAR", true);
        TripPointListActivity maps = launch(TripPointListActivity.class, new Intent());
        maps.findViewById(R.id.add_spot_trip).performClick();
        settle();
        // After the name dialog and 300 ms, a consent dialog appears. Tapping tv_agree and waiting
        // 600 ms starts the scanner for a result, read with getNextStartedActivityForResult.
        typeAndConfirm("Cellar");
        later(300);
        shownView(R.id.tv_agree).performClick();
        later(600);
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = Shadows.shadowOf(maps).getNextStartedActivityForResult();
        assertEquals(UnityPlayerPointActivity.class.getName(), scan.intent.getComponent().getClassName());

        // the scanner hands back the map it made and its picture
        UnityPlayerPointActivity scanner = launch(UnityPlayerPointActivity.class, scan.intent);
        // The picture handed back is a four-byte file in the cache directory, and the object store
        // must later hold exactly those four bytes.
        java.io.File image = new java.io.File(maps.getCacheDir(), "cellar.jpg");
        java.nio.file.Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        scanner.U3d_UploadData("{\"Name\":\"Cellar\",\"ID\":\"MAP-CELLAR\",\"Image\":\"" + image + "\"}");
        // The current proxy settings are saved first, because System properties outlive this test.
        // The finally block puts them back even if receiving the result throws.
        String proxyHost = System.getProperty("http.proxyHost");
        String proxyPort = System.getProperty("http.proxyPort");
        // the object store's public host is reached through this machine, as a proxy would route it
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the one in the server helper's URL, so plain HTTP requests to any host
        // reach the helper on 127.0.0.1.
        System.setProperty("http.proxyPort", String.valueOf(android.net.Uri.parse(server().url()).getPort()));
        try {
            // receiveResult delivers the scanner's result intent to the map list as its activity
            // result. That is what sends the image and saves the map.
            Shadows.shadowOf(maps).receiveResult(scan.intent, Activity.RESULT_OK, Shadows.shadowOf(scanner).getResultIntent());
            settle();
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
        }
        // The saved map's preImage is the object key under which the image was stored. The key
        // begins with "AR/spatialmap/", and the stored object is the four bytes written above.
        com.google.gson.JsonObject map = server().spatialMap("MAP-CELLAR");
        assertEquals("Cellar", map.get("name").getAsString());
        String key = map.get("preImage").getAsString();
        assertTrue(key, key.startsWith("AR/spatialmap/"));
        assertEquals(4, server().object(key).length);
        assertTrue(rows(maps.findViewById(R.id.my_trip_rec)).contains("Cellar"));
        // The new map appears in the list and the counter rises to "1/20".
        assertTrue(screen(maps).contains("1/20"));
    }

    /**
     * With isSupportOtherAR removed, an empty name is refused with pls_input_map_name. After a
     * name and consent, the device_not_support_spatial_maps notice appears on screen.
     */
    @Test
    public void aNewScanNeedsANameAndOnADeviceWithoutArEndsInTheNotSupportedNotice() {
        logIn("13800401401", "dora1401");
        grantLocation();
        com.tencent.mmkv.MMKV.mmkvWithID("supportARInfo").remove("isSupportOtherAR").commit();
        TripPointListActivity maps = launch(TripPointListActivity.class, new Intent());
        maps.findViewById(R.id.add_spot_trip).performClick();
        settle();
        typeAndConfirm("");
        assertEquals(maps.getString(R.string.pls_input_map_name), lastToast());

        typeAndConfirm("Cellar");
        later(300);
        shownView(R.id.tv_agree).performClick();
        settle();
        assertTrue(screen(maps).contains(maps.getString(R.string.device_not_support_spatial_maps)));
        // Drains every intent the list started and checks that none is the scanner. startsWith
        // also rejects any class whose name begins with the scanner's name.
        for (Intent next = nextStarted(maps); next != null; next = nextStarted(maps)) {
            assertFalse(next.getComponent().getClassName().startsWith(UnityPlayerPointActivity.class.getName()));
        }
    }

    /**
     * Setting isHasSpecialARTask to true makes the ARCore row visible. With "com.google.ar.core"
     * not installed, the row reads current_version plus not_installed, a newline, then
     * latest_version plus "1.0". It offers download_ar_core, and the uninstall button is GONE.
     */
    @Test
    public void theArCoreRowComparesTheInstalledVersionWithTheServers() {
        consentGiven();
        com.tencent.mmkv.MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.arCoreLl).getVisibility());
        String versions = ((TextView) setting.findViewById(R.id.arCoreVersionTv)).getText().toString();
        assertEquals(setting.getString(R.string.current_version) + setting.getString(R.string.not_installed) + "\n"
                + setting.getString(R.string.latest_version) + "1.0", versions);
        TextView button = setting.findViewById(R.id.arcore_down_btn);
        assertEquals(setting.getString(R.string.download_ar_core), button.getText().toString());
        assertEquals(View.GONE, setting.findViewById(R.id.arcore_uninstall_btn).getVisibility());

        // A package installed in the shadow PackageManager with versionName "1.0" equals the
        // latest version. A new settings screen then shows installed, makes uninstall visible and
        // answers a tap with installed_latest_version_arcore.
        android.content.pm.PackageInfo arCore = new android.content.pm.PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.versionCode = 1;
        arCore.versionName = "1.0";
        arCore.applicationInfo = new android.content.pm.ApplicationInfo();
        arCore.applicationInfo.packageName = "com.google.ar.core";
        Shadows.shadowOf(context.getPackageManager()).installPackage(arCore);
        SettingActivity installed = launch(SettingActivity.class, new Intent());
        TextView upToDate = installed.findViewById(R.id.arcore_down_btn);
        assertEquals(installed.getString(R.string.installed), upToDate.getText().toString());
        assertEquals(View.VISIBLE, installed.findViewById(R.id.arcore_uninstall_btn).getVisibility());
        upToDate.performClick();
        settle();
        assertEquals(installed.getString(R.string.installed_latest_version_arcore), lastToast());
    }

    /**
     * Tapping download shows the downloading_arcore text. After one more simulated second,
     * arcore-1.0.apk exists under externalFilesDir("resource"), and the downloading text is gone.
     */
    @Test
    public void theArCoreDownloadChecksTheFileAndHandsItToTheInstaller() {
        consentGiven();
        com.tencent.mmkv.MMKV.mmkvWithID("supportARInfo").encode("isHasSpecialARTask", true);
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        setting.findViewById(R.id.arcore_down_btn).performClick();
        settle();
        assertTrue(screen(setting).contains(setting.getString(R.string.downloading_arcore)));
        later(1000);
        java.io.File apk = new java.io.File(setting.getExternalFilesDir("resource"), "arcore-1.0.apk");
        assertTrue(apk.isFile());
        Intent install = null;
        // Every started intent is drained and the last one with the package-archive MIME type is
        // kept, so other intents started around the install do not matter.
        for (Intent next = nextStarted(setting); next != null; next = nextStarted(setting)) {
            if ("application/vnd.android.package-archive".equals(next.getType())) {
                install = next;
            }
        }
        assertNotNull(install);
        assertFalse(screen(setting).contains(setting.getString(R.string.downloading_arcore)));
    }

    /**
     * SpotSingleActivity edits point 7411 of trip 7401, taken from its extras. Locating the player
     * moves the point to the simulated fix, so latTv reads "30.53" from latitude 30.5300.
     */
    @Test
    public void oneTaskPointIsMovedToWhereThePlayerStandsButNotWithoutAName() {
        logIn("13800401401", "dora1401");
        grantLocation();
        locatedAt(30.5300, 122.1200);
        Intent edit = new Intent().putExtra("share_to_eaccount", "").putExtra("tripId", 7401L).putExtra("locationId", 7411L)
                .putExtra("locationName", "Lighthouse").putExtra("showLocationLat", 30.5201).putExtra("showLocationLon", 122.1101)
                .putExtra("locationLat", 30.5201).putExtra("locationLon", 122.1101).putExtra("gps", true).putExtra("unbind", false)
                .putExtra("seq", 1).putExtra("tripStyle", 1).putExtra("mapStyle", 1);
        SpotSingleActivity single = launch(SpotSingleActivity.class, edit);
        later(1000);
        single.findViewById(R.id.trace_locate_my_position).performClick();
        later(1000);
        assertEquals("30.53", ((TextView) single.findViewById(R.id.latTv)).getText().toString());

        EditText name = single.findViewById(R.id.editPointEt);
        name.setText("");
        // An empty name is refused with pls_input_point_name and the screen stays open.
        single.findViewById(R.id.savePointTv).performClick();
        settle();
        assertEquals(single.getString(R.string.pls_input_point_name), lastToast());
        assertFalse(single.isFinishing());

        name.setText("Lighthouse");
        // later(1000) puts more than a second between the refused tap and the next save tap.
        later(1000);
        single.findViewById(R.id.savePointTv).performClick();
        settle();
        assertTrue(single.isFinishing());
        // A successful save finishes with result code 1, not RESULT_OK (-1). The server then holds
        // 30.53 and 122.12 for point 7411 under the fields named "laititude" and "longtitude",
        // compared within 1e-6.
        assertEquals(1, Shadows.shadowOf(single).getResultCode());
        assertEquals(30.53, Double.parseDouble(server().spotPointField(7411, "laititude")), 1e-6);
        assertEquals(122.12, Double.parseDouble(server().spotPointField(7411, "longtitude")), 1e-6);
    }

    /**
     * The two device-test screens talk to Unity through U3d_SendMsg. On UNITY_INIT each sends a
     * JSON request, read back from UnityPlayer.lastMessage. The point test asks with pointTest
     * true and the user id given as USER_ID.
     */
    @Test
    public void theUnityDeviceTestsTellUnityWhatToTestAndHandBackItsAnswer() throws Exception {
        Intent pointTest = new Intent().putExtra("USER_ID", 1401L).putExtra("SERVER_URL", server().url());
        UnityPlayerPointTestActivity points = launch(UnityPlayerPointTestActivity.class, pointTest);
        points.U3d_SendMsg("UNITY_INIT");
        org.json.JSONObject asked = new org.json.JSONObject(com.unity3d.player.UnityPlayer.lastMessage);
        assertTrue(asked.getBoolean("pointTest"));
        assertEquals(1401L, asked.getLong("userId"));
        points.U3d_SendMsg("UNITY_NOTSUPPORT");
        assertTrue(points.isFinishing());
        // The default passed to getBooleanExtra is true, so this passes only when the result holds
        // result=false. UNITY_NOTSUPPORT finishes the screen with that answer.
        assertFalse(Shadows.shadowOf(points).getResultIntent().getBooleanExtra("result", true));

        TripBean oldTown = trip(2001);
        // The AR test screen puts the assetInfo string and isHasMegaTask into its request. On
        // UNITY_SUPPORT it returns result true, echoes the from value 2, and hands back the
        // checkTrip parcelable, trip 2001.
        Intent arTest = new Intent().putExtra("assetInfo", "{\"assets\":[]}").putExtra("isHasMegaTask", true)
                .putExtra("from", 2).putExtra("USER_ID", 1401L).putExtra("SERVER_URL", server().url()).putExtra("checkTrip", oldTown);
        UnityPlayerTestActivity trips = launch(UnityPlayerTestActivity.class, arTest);
        trips.U3d_SendMsg("UNITY_INIT");
        asked = new org.json.JSONObject(com.unity3d.player.UnityPlayer.lastMessage);
        assertTrue(asked.getBoolean("isHasMegaTask"));
        assertEquals("{\"assets\":[]}", asked.getString("assetInfo"));
        trips.U3d_SendMsg("UNITY_SUPPORT");
        Intent answer = Shadows.shadowOf(trips).getResultIntent();
        assertTrue(answer.getBooleanExtra("result", false));
        assertEquals(2, answer.getIntExtra("from", -1));
        assertEquals(2001L, ((TripBean) answer.getParcelableExtra("checkTrip")).getId().longValue());
    }

    /**
     * The phone row keeps the first three and last four of the eleven digits and masks the middle
     * four with asterisks. Tapping the WeChat row here neither finishes the screen nor shows
     * msg_success_bind_wechat.
     */
    @Test
    public void withoutTheWeChatAppBindingWeChatSendsNothingAndThePhoneRowIsMasked() {
        logIn("13800401405", "ivy01405");
        AccountManageActivity manage = launch(AccountManageActivity.class, new Intent());
        assertEquals("138****1405", rowValue(manage.findViewById(R.id.tv_account_manage_phone)));
        manage.findViewById(R.id.view_weixin).performClick();
        settle();
        assertFalse(manage.isFinishing());
        assertFalse(screen(manage).contains(manage.getString(R.string.msg_success_bind_wechat)));
    }

    @Test
    public void bindingWeChatBindsTheWeChatUserButNotAnUnknownCodeOrOneBoundElsewhere() {
        logIn("13800401407", "kate1407");
        // The static accessTokenUrl is pointed at the server helper's sns/oauth2/access_token
        // path, so the code from WXEntryActivity is exchanged there. The finally block restores
        // the field, which outlives the test.
        String tokenUrl = AppConstants.accessTokenUrl;
        AppConstants.accessTokenUrl = server().url() + "sns/oauth2/access_token";
        try {
            AccountManageActivity manage = launch(AccountManageActivity.class, new Intent());
            manage.findViewById(R.id.view_weixin).performClick();
            // weChatAnswer() builds an ERR_OK auth response with the given code, and launching
            // WXEntryActivity with it delivers that response to the app. The first two codes are
            // refused with msg_fail_bind_wechat and leave the account's wechat entry unbound.
            launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, "WXCODE0000"));
            assertEquals(manage.getString(R.string.msg_fail_bind_wechat), lastToast());

            manage.findViewById(R.id.view_weixin).performClick();
            launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, "WXCODE1103"));
            assertEquals(manage.getString(R.string.msg_fail_bind_wechat), lastToast());
            assertFalse(server().account(1407).getAsJsonObject("wechat").get("bound").getAsBoolean());

            manage.findViewById(R.id.view_weixin).performClick();
            // The third code binds the account: WXEntryActivity finishes, the success toast shows,
            // and the server marks wechat as bound.
            WXEntryActivity entry = launch(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, "WXCODE1407"));
            assertTrue(entry.isFinishing());
            assertEquals(manage.getString(R.string.msg_success_bind_wechat), lastToast());
            assertTrue(server().account(1407).getAsJsonObject("wechat").get("bound").getAsBoolean());
        } finally {
            AppConstants.accessTokenUrl = tokenUrl;
        }
    }

    /**
     * A treasure-style trip refuses an empty name with pls_input_trip_name and a 33-character name
     * with trip_name_max_character. Neither attempt adds a row, so the item count stays as it was
     * before.
     */
    @Test
    public void spotTripAndPointRulesRefuseEmptyAndLongNamesAndASharedTrip() {
        logIn("13800401401", "dora1401");
        grantLocation();
        SpotTripListActivity list = launch(SpotTripListActivity.class, new Intent());
        int before = list.<RecyclerView>findViewById(R.id.my_trip_rec).getAdapter().getItemCount();
        list.findViewById(R.id.add_spot_trip).performClick();
        settle();
        shownView(R.id.treasureTv).performClick();
        settle();
        typeAndConfirm("");
        assertEquals(list.getString(R.string.pls_input_trip_name), lastToast());
        typeAndConfirm("A trip name that runs past thirty");
        assertEquals(list.getString(R.string.trip_name_max_character), lastToast());
        assertEquals(before, list.<RecyclerView>findViewById(R.id.my_trip_rec).getAdapter().getItemCount());

        locatedAt(30.5230, 122.1150);
        // A trip opened with a non-empty share_to_eaccount counts as shared, so tapping
        // spotPointRl shows be_shared_cannot_collecte_point.
        SpotDetectorActivity shared = launch(SpotDetectorActivity.class, spotEditor(7401, "Harbour Loop").putExtra("share_to_eaccount", "friend@example.com"));
        later(1000);
        shared.findViewById(R.id.spotPointRl).performClick();
        settle();
        assertEquals(shared.getString(R.string.be_shared_cannot_collecte_point), lastToast());
    }

    /**
     * Picking Chinese pins the app language through LanguageUtils, so isAppliedLanguage() is true
     * with language "zh". A new picker shows the zh mark and hides the system mark, and choosing
     * the system row clears the pinned language.
     */
    @Test
    public void aLanguageIsPinnedAndFollowingTheSystemUnpinsIt() {
        consentGiven();
        SettingActivity setting = launch(SettingActivity.class, new Intent());
        later(300);
        setting.findViewById(R.id.language).performClick();
        SelectLanguageActivity language = launch(SelectLanguageActivity.class, nextStarted(setting));
        language.findViewById(R.id.language_zh_rl).performClick();
        settle();
        assertTrue(com.blankj.utilcode.util.LanguageUtils.isAppliedLanguage());
        assertEquals("zh", com.blankj.utilcode.util.LanguageUtils.getAppliedLanguage().getLanguage());

        SelectLanguageActivity again = launch(SelectLanguageActivity.class, new Intent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.language_zh_iv).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.language_system_iv).getVisibility());
        again.findViewById(R.id.language_system_rl).performClick();
        settle();
        assertFalse(com.blankj.utilcode.util.LanguageUtils.isAppliedLanguage());
    }
}
