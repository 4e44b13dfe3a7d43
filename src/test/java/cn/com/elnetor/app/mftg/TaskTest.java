/*
 * Plays the trip game's tasks end to end under Robolectric. inTheGame logs player n in and fetches
 * trip 2251 and her team through RequestHelper, with Reply capturing each body. It writes a skin
 * pack to external files and puts the trip and team in BundleStore before launching
 * GameNewActivity. Each test then opens a location's list with taskList and a task with openTask,
 * answers through the detail fragment's views, and reads server().answers(team, task) and
 * server().score(team). later advances the main looper's clock and settles, so animations and
 * delayed posts run. Shadows and helpers here act for the device's camera, media store, GPS,
 * Bluetooth and multi-touch.
 */
package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.camera.core.ImageCapture;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.net.RequestCallback;
import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.application.TasktourApplication;
import cn.com.elnetor.app.mftg.event.GameNewActivity;
import cn.com.elnetor.app.mftg.funbase.LocationTaskBean;
import cn.com.elnetor.app.mftg.funbase.SkinBean;
import cn.com.elnetor.app.mftg.funbase.TaskBean;
import cn.com.elnetor.app.mftg.funbase.TeamInfoBean;
import cn.com.elnetor.app.mftg.funbase.TripBean;
import cn.com.elnetor.app.mftg.view.game.SmallTaskView;
import store.BundleStore;

/**
 * The tasks of the trip game: the task list of a location and each kind of task answered in its
 * detail, by the players of trip 2251 (one team each). The plain layouts stack every view, so the
 * screen is tall enough for each to show.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
public class TaskTest extends AppTest {

    /**
     * Keeps only the success body. The other callbacks do nothing, so a failed request leaves body
     * null, and Gson's fromJson returns null for a null string.
     */
    private static final class Reply implements RequestCallback {
        String body;

        @Override
        public void onRequest(String path, boolean started, boolean silent) {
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

    /**
     * Set by inTheGame and read by taskList, card and openTask, so every test must call inTheGame
     * before those helpers.
     */
    private GameNewActivity game;

    /** Player n of trip 2251 (accounts 1251.., each leading team 5251..) logs in; the game starts with her trip and team. */
    private GameNewActivity inTheGame(int n) throws Exception {
        consentGiven();
        // she has seen the map's clue help before (its bird bounces for as long as it shows)
        MMKV.mmkvWithID("tip").encode("USER_HELP_CLUE_6001", true);
        // The login steps match StartTest's password login: switch the style, fill phone and
        // password, tick the agreement, confirm.
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("1380025" + (1251 + n));
        ((EditText) login.findViewById(R.id.password_et)).setText("task1234");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();

        // Trip and team are fetched one after the other. settle sits between each request and its
        // parse because the parse reads the body that onSuccess filled. The team request needs the
        // parsed trip.
        Reply tripReply = new Reply();
        RequestHelper.getInstance().getTripDetail(2251, tripReply);
        settle();
        TripBean trip = TasktourApplication.getGson().fromJson(tripReply.body, TripBean.class);
        Reply teamReply = new Reply();
        RequestHelper.getInstance().getMyTeam(trip, teamReply);
        settle();
        TeamInfoBean team = TasktourApplication.getGson().fromJson(teamReply.body, TeamInfoBean.class);
        // The team is attached to the trip, and both are put in BundleStore as currentTrip and
        // under bundle.trip and bundle.my.team. All of this happens before GameNewActivity is
        // launched.
        trip.setMyTeam(team);
        // The skin files for the trip's skin id are written before the launch.
        skinPackUnpacked(trip.getSkinId());
        BundleStore.getInstance().currentTrip = trip;
        BundleStore.getInstance().put("bundle.trip", trip);
        BundleStore.getInstance().put("bundle.my.team", team);
        // The intent names GameNewActivity explicitly. The game starts from what was stored in
        // BundleStore, not from intent extras.
        game = launch(GameNewActivity.class, new Intent(context, GameNewActivity.class));
        return game;
    }

    /**
     * Records skinId in the MMKV store "skin" and writes a folder named after the id under the
     * external files dir "skin". It writes skinConfig.json with every SkinBean field filled and
     * the choice question's rightSlipCoverImagePath set to /slip.png, plus a 40 by 20 PNG at
     * UI_config/slip.png.
     */
    private void skinPackUnpacked(int skinId) throws Exception {
        MMKV.mmkvWithID("skin").encode("skinId", skinId);
        File dir = new File(context.getExternalFilesDir("skin"), String.valueOf(skinId));
        dir.mkdirs();
        // The chain taskUi, answerUi, choiceQuestionUi finds objects only because filled builds
        // every nested SkinBean type. A missing level returns null from getAsJsonObject, and the
        // next call throws NullPointerException.
        com.google.gson.JsonObject skin = new Gson().toJsonTree(filled(SkinBean.class, 0)).getAsJsonObject();
        skin.getAsJsonObject("taskUi").getAsJsonObject("answerUi").getAsJsonObject("choiceQuestionUi")
                .addProperty("rightSlipCoverImagePath", "/slip.png");
        File ui = new File(dir, "UI_config");
        ui.mkdirs();
        // A TYPE_INT_ARGB image that is never drawn on has every pixel fully transparent.
        java.awt.image.BufferedImage slip = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        javax.imageio.ImageIO.write(slip, "png", new File(ui, "slip.png"));
        // The JSON is written as UTF-8 bytes, replacing any skinConfig.json left in that folder.
        Files.write(new File(dir, "skinConfig.json").toPath(), skin.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Creates the bean through its no-argument constructor, private or not, then walks the class
     * and its superclasses up to Object, setting each non-static field by its declared type.
     * Strings become "", or "#FF000000" when the field name contains "color". Boxed Integer, Long,
     * Float and Double become 1, Boolean becomes FALSE, and lists get an empty ArrayList.
     * Primitive fields and other types keep what the constructor gave them.
     */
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

    /** A finger puts the slider's handle down, pulls it to the right end and lets go. */
    private static void slide(cn.com.elnetor.app.mftg.view.game.DragView slider) {
        // Child 1 is the handle, and the press starts at its centre. Ten moves each add a tenth of
        // the slider's width, so a 300 px slider moves 30 px per step. The release comes one full
        // width right of the start, 120 ms after the down.
        View handle = slider.getChildAt(1);
        float y = handle.getTop() + handle.getHeight() / 2f;
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 10, android.view.MotionEvent.ACTION_MOVE,
                    x + step * slider.getWidth() / 10f, y, 0));
        }
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP,
                x + slider.getWidth(), y, 0));
    }

    /** Lets time pass on the main looper (animations, delayed posts), then settles. */
    private static void later(long ms) {
        // idleMainLooper moves the looper's clock forward by ms and runs every task that fell due,
        // so later(1000) also runs posts delayed up to one second.
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    /** The map opens a location's task list as it does for a location taken (MapFragment: create -> task_list). */
    private Fragment taskList(long locationTaskId) {
        // The location is taken from the game's static trip and made the current location task
        // before task_list is requested. One second of looper time follows, and the fragment is
        // then looked up by tag, which gives null if it was never added.
        LocationTaskBean lt = GameNewActivity.getTrip().findLocationById(locationTaskId);
        GameNewActivity.setCurrentLocationTask(lt);
        game.requestAppear("task_list", true, false);
        later(1000);
        return game.getSupportFragmentManager().findFragmentByTag("task_list");
    }

    /**
     * Collects every SmallTaskView under the decor view and returns the first one whose task id
     * matches. Cards with no task are passed over. A missing card fails the test with its id, for
     * example "no card of task 4251".
     */
    private SmallTaskView card(long taskId) {
        List<SmallTaskView> found = new ArrayList<>();
        cards(game.getWindow().getDecorView(), found);
        for (SmallTaskView v : found) {
            if (v.getTask() != null && v.getTask().getId() == taskId) {
                return v;
            }
        }
        throw new AssertionError("no card of task " + taskId);
    }

    /**
     * Depth-first walk that adds the view itself before its children. It keeps descending into a
     * SmallTaskView that is also a ViewGroup.
     */
    private static void cards(View v, List<SmallTaskView> out) {
        if (v instanceof SmallTaskView) {
            out.add((SmallTaskView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                cards(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The card click is followed by a second of looper time, and the fragment currently tagged
     * task_detail is returned. When one test opens several tasks, as tipBoughtWithScore does, each
     * call returns whatever fragment holds that tag at that moment.
     */
    private Fragment openTask(long taskId) {
        card(taskId).performClick();
        later(1000);
        return game.getSupportFragmentManager().findFragmentByTag("task_detail");
    }

    /**
     * Throws NullPointerException when the fragment is null or has no view yet.
     */
    private View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** What a player has allowed on her device: the camera and storage. */
    private static final String[] CAMERA = {"android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * The task detail asks for location each time it opens; a player who allowed it has no request
     * pending when a screen she started hands its result back.
     */
    private static void locationAllowed() {
        // Only coarse location is granted here. gpsAllowed grants fine and coarse location for the
        // compass test.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Player 0 answers task 4251 at location 3251 with 1911. Team 5251's record becomes "FINISH 10
     * 1911", its score becomes 10, and the card's task status reads finish in any case.
     */
    @Test
    public void textQuestionAnsweredRight() throws Exception {
        inTheGame(0);
        taskList(3251);
        Fragment detail = openTask(4251);
        assertTrue(screen(game).contains("In which year was the north gate built?"));
        ((EditText) view(detail, R.id.et_qa_answer)).setText("1911");
        view(detail, R.id.btn_qa_answer_submit).performClick();
        later(1000);
        assertEquals(List.of("FINISH 10 1911"), server().answers(5251, 4251));
        assertEquals(10, server().score(5251));
        assertTrue("finish".equalsIgnoreCase(card(4251).getTask().getStatus()));
    }

    /**
     * Team 5252 submits an empty answer, which leaves no record. Then 1900 records "ERROR 0 1900"
     * while the detail stays added and unhidden. Skipping afterwards adds no record, and the score
     * stays 0.
     */
    @Test
    public void wrongEmptyOrSkippedAnswersAreRefused() throws Exception {
        inTheGame(1);
        taskList(3251);
        Fragment detail = openTask(4251);
        view(detail, R.id.btn_qa_answer_submit).performClick();
        later(1000);
        assertEquals(List.of(), server().answers(5252, 4251));
        ((EditText) view(detail, R.id.et_qa_answer)).setText("1900");
        view(detail, R.id.btn_qa_answer_submit).performClick();
        later(1000);
        assertEquals(List.of("ERROR 0 1900"), server().answers(5252, 4251));
        assertTrue(detail.isAdded() && !detail.isHidden());
        view(detail, R.id.task_detail_skip_btn).performClick();
        later(1000);
        assertEquals(List.of("ERROR 0 1900"), server().answers(5252, 4251));
        assertEquals(0, server().score(5252));
    }

    @Test
    public void numberWheelOpensTheLock() throws Exception {
        inTheGame(2);
        taskList(3252);
        Fragment detail = openTask(4256);
        // Each WheelView child of numbers_wheel_view, in child order, gets the next digit of
        // "2468": 2, then 4, 6 and 8. Other children are passed over. A fifth wheel would run past
        // the string and throw StringIndexOutOfBoundsException. No submit button is clicked: the
        // record "FINISH 15 2468" comes after the wheels' touches and a second of looper time.
        ViewGroup wheels = (ViewGroup) view(detail, R.id.numbers_wheel_view);
        int digit = 0;
        for (int i = 0; i < wheels.getChildCount(); i++) {
            if (wheels.getChildAt(i) instanceof cn.com.elnetor.app.mftg.view.pickers.widget.WheelView) {
                cn.com.elnetor.app.mftg.view.pickers.widget.WheelView wheel =
                        (cn.com.elnetor.app.mftg.view.pickers.widget.WheelView) wheels.getChildAt(i);
                // Subtracting '0' turns a digit character into its number: '6' - '0' is 6.
                wheel.setCurrentItem("2468".charAt(digit++) - '0');
                // A down and an up at (10, 10) follow each setCurrentItem, as if a finger had just
                // let go of that wheel.
                wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
            }
        }
        later(1000);
        assertEquals(List.of("FINISH 15 2468"), server().answers(5253, 4256));
    }

    @Test
    public void qrCodeScannedAtThePlaque() throws Exception {
        inTheGame(3);
        // The camera and storage permissions are granted before the task opens, and the answer
        // button starts CustomCaptureActivity.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        taskList(3252);
        Fragment detail = openTask(4257);
        view(detail, R.id.answer_btn).performClick();
        later(500);
        Intent scan = nextStarted(game);
        assertEquals(cn.com.elnetor.app.mftg.activity.CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        cn.com.elnetor.app.mftg.activity.CustomCaptureActivity capture =
                launch(cn.com.elnetor.app.mftg.activity.CustomCaptureActivity.class, scan);
        // The scan kit's RemoteView is found in the capture screen's tree. Its private
        // onResultCallback is read by reflection and handed one HmsScan with the text BRIDGE-42,
        // as a camera read would deliver it.
        com.huawei.hms.hmsscankit.RemoteView camera = find(capture.getWindow().getDecorView(), com.huawei.hms.hmsscankit.RemoteView.class);
        Field cb = com.huawei.hms.hmsscankit.RemoteView.class.getDeclaredField("onResultCallback");
        cb.setAccessible(true);
        ((com.huawei.hms.hmsscankit.OnResultCallback) cb.get(camera)).onResult(
                new com.huawei.hms.ml.scan.HmsScan[]{new com.huawei.hms.ml.scan.HmsScan("BRIDGE-42", 0)});
        later(1000);
        // The read finishes the scanner, and team 5254 gets "FINISH 10 BRIDGE-42".
        assertTrue(capture.isFinishing());
        assertEquals(List.of("FINISH 10 BRIDGE-42"), server().answers(5254, 4257));
    }

    /**
     * Generic depth-first search. A view is tested before its children, and the first instance of
     * type is returned, or null. The unchecked cast is safe only because isInstance was checked.
     */
    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * After a second of looper time, until is given the condition that team 5255 has a record for
     * task 4254, and only then is the exact record compared. The answer part is empty, so the
     * record is "FINISH 5 " with a trailing space.
     */
    @Test
    public void signInAtTheGate() throws Exception {
        inTheGame(4);
        taskList(3251);
        Fragment detail = openTask(4254);
        view(detail, R.id.answer_btn).performClick();
        later(1000);
        until(() -> !server().answers(5255, 4254).isEmpty());
        assertEquals(List.of("FINISH 5 "), server().answers(5255, 4254));
    }

    @Test
    public void wordPickedLetterByLetter() throws Exception {
        inTheGame(5);
        taskList(3252);
        Fragment detail = openTask(4258);
        // half a second of looper time lets the grid lay out its tiles. getChildCount counts only
        // tile views the grid has created.
        android.widget.GridView tiles = (android.widget.GridView) view(detail, R.id.qa_selector);
        later(500);
        // For each letter of GATE, the first tile that is not yet selected and shows exactly that
        // letter is clicked. A repeated letter would therefore take a second tile. A letter with
        // no such tile is passed over without a click, and the record would then differ.
        for (char c : "GATE".toCharArray()) {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View tile = tiles.getChildAt(i);
                if (!tile.isSelected() && ((android.widget.TextView) tile).getText().toString().equals(String.valueOf(c))) {
                    tile.performClick();
                    break;
                }
            }
        }
        later(1000);
        assertEquals(List.of("FINISH 10 GATE"), server().answers(5256, 4258));
    }

    @Test
    public void choiceSlidToAnswer() throws Exception {
        inTheGame(6);
        taskList(3251);
        Fragment detail = openTask(4252);
        // Each row of selection_question_list is a DragView: child 0 holds the option text and
        // child 1 the slide handle. If no row reads Four, four stays null and the click throws
        // NullPointerException.
        android.widget.ListView options = (android.widget.ListView) view(detail, R.id.selection_question_list);
        cn.com.elnetor.app.mftg.view.game.DragView four = null;
        for (int i = 0; i < options.getChildCount(); i++) {
            cn.com.elnetor.app.mftg.view.game.DragView option = (cn.com.elnetor.app.mftg.view.game.DragView) options.getChildAt(i);
            if ("Four".equals(((android.widget.TextView) option.getChildAt(0)).getText().toString())) {
                four = option;
            }
        }
        // Clicking the text must reveal the handle before slide drags it to the right end, which
        // hands the answer in.
        four.getChildAt(0).performClick();
        later(500);
        assertEquals(View.VISIBLE, four.getChildAt(1).getVisibility());
        slide(four);
        later(1000);
        assertEquals(List.of("FINISH 10 Four"), server().answers(5257, 4252));
    }

    /**
     * Team 5258 starts with 0 points, so confirming the tip on task 4252 leaves its text off
     * screen and the score at 0. After task 4251 is answered with 1911, a second confirmation puts
     * the tip text on screen, and the score then reads 5.
     */
    @Test
    public void tipBoughtWithScore() throws Exception {
        inTheGame(7);
        taskList(3251);
        Fragment detail = openTask(4252);
        view(detail, R.id.tip_btn).performClick();
        later(1000);
        shownView(R.id.tv_tip_confirm).performClick();
        later(1000);
        assertTrue(!screen(game).contains("Count the pairs on both sides."));
        assertEquals(0, server().score(5258));
        // openTask returns the fragment now tagged task_detail, so detail is reassigned after each
        // task opens.
        detail = openTask(4251);
        ((EditText) view(detail, R.id.et_qa_answer)).setText("1911");
        view(detail, R.id.btn_qa_answer_submit).performClick();
        later(1000);
        detail = openTask(4252);
        view(detail, R.id.tip_btn).performClick();
        later(1000);
        shownView(R.id.tv_tip_confirm).performClick();
        later(1000);
        assertTrue(screen(game).contains("Count the pairs on both sides."));
        assertEquals(5, server().score(5258));
    }

    /**
     * The skip button asks for confirmation through tv_confirm. Team 5259's record is "INGORE 0 "
     * with an empty answer, and the card's status matches "ingore" in any case.
     */
    @Test
    public void tipsTaskSkipped() throws Exception {
        inTheGame(8);
        taskList(3251);
        Fragment detail = openTask(4255);
        view(detail, R.id.task_detail_skip_btn).performClick();
        later(500);
        shownView(R.id.tv_confirm).performClick();
        later(1000);
        assertEquals(List.of("INGORE 0 "), server().answers(5259, 4255));
        assertTrue("ingore".equalsIgnoreCase(card(4255).getTask().getStatus()));
    }

    /**
     * The AR task starts UnityPlayerActivity for a result. Sending UNITY_GOODGAME_BACK makes it
     * finish with a result. That code and intent are then dispatched through the game's
     * ActivityResultRegistry under the original request code, and team 5260 gets "FINISH 10 ".
     */
    @Test
    public void arTaskPlayedInUnity() throws Exception {
        inTheGame(9);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        locationAllowed();
        taskList(3253);
        Fragment detail = openTask(4261);
        view(detail, R.id.answer_btn).performClick();
        later(500);
        org.robolectric.shadows.ShadowActivity host = org.robolectric.Shadows.shadowOf(game);
        // getNextStartedActivityForResult gives both the intent and the request code. The code is
        // needed later to route the result to the launcher that asked.
        org.robolectric.shadows.ShadowActivity.IntentForResult ar = host.getNextStartedActivityForResult();
        assertEquals(cn.com.elnetor.app.mftg.activity.UnityPlayerActivity.class.getName(), ar.intent.getComponent().getClassName());
        cn.com.elnetor.app.mftg.activity.UnityPlayerActivity unity = launch(cn.com.elnetor.app.mftg.activity.UnityPlayerActivity.class, ar.intent);
        unity.U3d_SendMsg("UNITY_GOODGAME_BACK");
        later(500);
        org.robolectric.shadows.ShadowActivity played = org.robolectric.Shadows.shadowOf(unity);
        assertTrue(unity.isFinishing());
        // the system hands the player's result back to the game
        game.getActivityResultRegistry().dispatchResult(ar.requestCode, played.getResultCode(), played.getResultIntent());
        later(1000);
        assertEquals(List.of("FINISH 10 "), server().answers(5260, 4261));
    }

    /**
     * Player 11 opens no task list. A click on clue_layer shows the "clue" fragment, and the first
     * row's unlock button opens a task_detail. Answering ANCHOR records "FINISH 5 ANCHOR" for team
     * 5262 on task 4270 and leaves location 3254 unlocked.
     */
    @Test
    public void clueAnsweredOpensItsLocation() throws Exception {
        inTheGame(11);
        later(1000);
        game.findViewById(R.id.clue_layer).performClick();
        later(1000);
        Fragment clues = game.getSupportFragmentManager().findFragmentByTag("clue");
        android.widget.ListView list = (android.widget.ListView) view(clues, R.id.clue_list);
        list.getChildAt(0).findViewById(R.id.unlock_clue_btn).performClick();
        later(1000);
        Fragment detail = game.getSupportFragmentManager().findFragmentByTag("task_detail");
        ((EditText) view(detail, R.id.et_qa_answer)).setText("ANCHOR");
        view(detail, R.id.btn_qa_answer_submit).performClick();
        later(1000);
        assertEquals(List.of("FINISH 5 ANCHOR"), server().answers(5262, 4270));
        assertTrue(GameNewActivity.getTrip().findLocationById(3254).isUnlock());
    }

    /**
     * The recorder is started for a result with teamId 5265, that is 5251 + 14. The result is
     * dispatched as RESULT_OK with output_path, and the path becomes the answer as is.
     */
    @Test
    public void videoFilmedAndHandedIn() throws Exception {
        inTheGame(14);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        locationAllowed();
        taskList(3253);
        Fragment detail = openTask(4265);
        view(detail, R.id.answer_btn).performClick();
        later(500);
        org.robolectric.shadows.ShadowActivity.IntentForResult film = org.robolectric.Shadows.shadowOf(game).getNextStartedActivityForResult();
        assertEquals(cn.com.elnetor.app.mftg.activity.VideoRecorderActivity.class.getName(), film.intent.getComponent().getClassName());
        assertEquals(5265L, film.intent.getLongExtra("teamId", 0));
        // the camera is the device's: the recorder hands back the file it filmed
        game.getActivityResultRegistry().dispatchResult(film.requestCode, android.app.Activity.RESULT_OK,
                new Intent().putExtra("output_path", "/resource/2251/1265_1.mp4"));
        later(1000);
        assertEquals(List.of("FINISH 10 /resource/2251/1265_1.mp4"), server().answers(5265, 4265));
    }

    /**
     * The device's camera: a shot writes a small picture to the file the app names and reports it saved
     * on the app's executor, as CameraX does on a device.
     */
    @Implements(ImageCapture.class)
    public static class CameraShot {
        /**
         * A blank 64 by 48 RGB image is written as a JPEG into the file named by the options.
         * Success is then reported through the executor the app passed, with a file: URI of that
         * same file. No exception path is ever taken unless the write fails.
         */
        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, java.util.concurrent.Executor executor,
                                   ImageCapture.OnImageSavedCallback saved) throws java.io.IOException {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB),
                    "jpg", options.getFile());
            executor.execute(() -> saved.onImageSaved(new ImageCapture.OutputFileResults(android.net.Uri.fromFile(options.getFile()))));
        }
    }

    /**
     * The device's media store: Android's types a picture given as image/* by its name, where Robolectric's
     * fake store asks for a full type; the picture's bytes are kept in memory (Robolectric opens no file
     * descriptor without --add-opens). Everything else goes to Robolectric's store.
     */
    private static void deviceMediaStore() {
        // Robolectric's provider for the images URI is kept as fake, and a wrapper is registered
        // for the whole MediaStore authority. query, getType, delete and update pass straight
        // through to fake.
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.content.ContentProvider fake = org.robolectric.shadows.ShadowContentResolver.getProvider(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY,
                new android.content.ContentProvider() {
                    @Override
                    public boolean onCreate() {
                        return true;
                    }

                    @Override
                    public android.database.Cursor query(android.net.Uri uri, String[] columns, String selection, String[] args, String order) {
                        return fake.query(uri, columns, selection, args, order);
                    }

                    @Override
                    public String getType(android.net.Uri uri) {
                        return fake.getType(uri);
                    }

                    @Override
                    public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                        if ("image/*".equals(values.getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE))) {
                            values.remove(android.provider.MediaStore.MediaColumns.MIME_TYPE);
                        }
                        android.net.Uri saved = fake.insert(uri, values);
                        // Each inserted URI gets a fresh in-memory stream registered on the shadow
                        // resolver. The app's openOutputStream on that URI then writes into memory
                        // instead of a file descriptor.
                        org.robolectric.Shadows.shadowOf(resolver).registerOutputStream(saved, new java.io.ByteArrayOutputStream());
                        return saved;
                    }

                    @Override
                    public int delete(android.net.Uri uri, String selection, String[] args) {
                        return fake.delete(uri, selection, args);
                    }

                    @Override
                    public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                        return fake.update(uri, values, selection, args);
                    }
                });
    }

    /** Vic takes the photo at the gate, swipes it up: it goes to the object store and is handed in. */
    @Test
    @Config(shadows = CameraShot.class, instrumentedPackages = "androidx.camera.core.ImageCapture")
    public void photoTakenUploadedAndHandedIn() throws Exception {
        // Player 15 is team 5266. The media store wrapper is installed after login and before the
        // photo task opens the camera screen.
        inTheGame(15);
        deviceMediaStore();
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        taskList(3251);
        Fragment detail = openTask(4253);
        view(detail, R.id.answer_btn).performClick();
        later(500);
        Intent camera = nextStarted(game);
        assertEquals(cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity.class.getName(), camera.getComponent().getClassName());
        cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity photo = launch(cn.com.elnetor.app.mftg.activity.TakePhotoNewActivity.class, camera);
        // The camera screen shows the task's title.
        assertTrue(screen(photo).contains("Photo at the gate"));
        photo.findViewById(R.id.take_photo_button).performClick();
        later(1000);
        // After the shot, the preview previewRl must be visible.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.previewRl).getVisibility());
        long t = android.os.SystemClock.uptimeMillis(); // her finger swipes the photo up
        // The down at y 900 and the up at y 500, 100 ms apart, make a 400 px upward swipe on the
        // whole activity at x 180.
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 180, 900, 0));
        photo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 180, 500, 0));
        // Up to five seconds of looper time, one second at a time, stopping as soon as the photo
        // screen finishes. The assertion below fails if it never does.
        for (int i = 0; i < 5 && !photo.isFinishing(); i++) {
            later(1000);
        }
        assertTrue(photo.isFinishing());
        List<String> answers = server().answers(5266, 4253);
        assertEquals(1, answers.size());
        // The only record must be "FINISH 10 " followed by /TRIP/2251/5266/1266_, digits and .jpg.
        // "FINISH 10 /" is 11 characters, so the substring begins at TRIP and names an object the
        // server must hold.
        assertTrue(answers.get(0), answers.get(0).matches("FINISH 10 /TRIP/2251/5266/1266_\\d+\\.jpg"));
        assertNotNull(server().object(answers.get(0).substring("FINISH 10 /".length())));
    }

    @Test
    public void differenceFoundInTheGrid() throws Exception {
        inTheGame(16);
        taskList(3253);
        Fragment detail = openTask(4264);
        later(1000);
        cn.com.elnetor.app.mftg.view.game.different.RadioGridView grid =
                (cn.com.elnetor.app.mftg.view.game.different.RadioGridView) view(detail, R.id.pic_selector);
        // The grid of pic_selector has nine picture cells.
        assertEquals(9, grid.getChildCount());
        // the first tap turns the fifth picture over, the second hands it in
        for (int tap = 0; tap < 2; tap++) {
            // performItemClick gets child 4, which is the fifth cell, with position and id 4. The
            // record is "FINISH 10 5", counted from one.
            grid.performItemClick(grid.getChildAt(4), 4, 4);
            later(1000);
        }
        assertEquals(List.of("FINISH 10 5"), server().answers(5267, 4264));
    }

    /**
     * Grants fine and coarse location. The compass test calls it before inTheGame, so the game
     * starts with location already allowed.
     */
    private static void gpsAllowed() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Where the player stands: the device's GPS gives a fix, and the next fix comes in. */
    private void standAt(double lat, double lng) {
        // Builds a GPS fix with 5 m accuracy, stamped with wall-clock and elapsed-realtime times,
        // and hands it to the shadow LocationManager. The system clock then moves 2 s before
        // settle, so each later fix carries later times than this one.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        org.robolectric.Shadows.shadowOf((android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .simulateLocation(here);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        settle();
    }

    @Test
    public void taskCompassPointsToTheWell() throws Exception {
        gpsAllowed();
        inTheGame(17);
        standAt(31.2295, 121.4737); // 100 m south of the gate
        taskList(3251);
        // the compass button blinks and its help bounces for as long as they show: frames come only as the clock moves
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        Fragment detail = openTask(4271);
        view(detail, R.id.task_detail_compass_btn).performClick();
        later(1000);
        Fragment compass = game.getSupportFragmentManager().findFragmentByTag("task_compass");
        assertTrue(compass.isVisible());
        standAt(31.2304, 121.4737); // she walks to the gate, the next fix comes in
        // Going from latitude 31.2295 to 31.2304 at the same longitude is 0.0009 degrees, about
        // 111,195 m per degree times 0.0009, or about 100 m. The screen shows "100" with unit "m".
        assertEquals("100", ((android.widget.TextView) view(compass, R.id.distance_text)).getText().toString());
        assertEquals("m", ((android.widget.TextView) view(compass, R.id.unit_text)).getText().toString());
    }

    @Test
    public void beaconFoundNearby() throws Exception {
        // Player 19 is team 5270. getDefaultAdapter gives the shadowed adapter, and it is switched
        // on before the task list opens.
        inTheGame(19);
        android.bluetooth.BluetoothAdapter bluetooth = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        org.robolectric.Shadows.shadowOf(bluetooth).setEnabled(true); // her Bluetooth is on
        taskList(3253);
        Fragment detail = openTask(4263);
        // getSingleLeScanCallback gives the one LeScanCallback the task registered when its detail
        // opened.
        android.bluetooth.BluetoothAdapter.LeScanCallback scan =
                org.robolectric.Shadows.shadowOf(bluetooth).getSingleLeScanCallback();
        // the beacon's iBeacon advert (Apple's company id, type 0x02 0x15, uuid, major, minor, power), heard at -65 dBm: about 1 m away
        byte[] advert = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, advert, 0, head.length);
        advert[29] = (byte) 0xC5;
        // The same advert from the same device address is delivered four times at -65, with half a
        // second of looper time after each.
        for (int heard = 0; heard < 4; heard++) {
            scan.onLeScan(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:01"), -65, advert);
            later(500);
        }
        // Robolectric draws no frame: the screen draws the radar as a device does, its ring runs out
        View radar = view(detail, R.id.iv_scale_img);
        // Each draw renders into a throwaway 100 by 100 bitmap. The three seconds between the two
        // draws let the radar's timing run before the second frame, and team 5270 then gets
        // "FINISH 10 ".
        radar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
        later(3000);
        radar.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888)));
        later(1000);
        assertEquals(List.of("FINISH 10 "), server().answers(5270, 4263));
    }

    @Test
    public void beaconTaskOnAPhoneWithoutBluetoothSaysSo() throws Exception {
        // Same player and task as beaconFoundNearby, but Bluetooth is reported unsupported before
        // the list opens. The detail still shows, and the latest alert carries
        // device_not_support_bluetooth.
        inTheGame(19);
        org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false); // her phone has no Bluetooth
        taskList(3253);
        Fragment detail = openTask(4263);
        assertTrue(detail.isVisible());
        android.app.AlertDialog told = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(told.isShowing());
        assertEquals(game.getString(R.string.device_not_support_bluetooth),
                org.robolectric.Shadows.shadowOf(told).getMessage().toString());
    }

    /** The stamp's feet land on the screen one after another, at twice the size of the kiosk's stamp. */
    private static void stampPressed(android.app.Activity screen, float[][] feet) {
        // Event n holds the first n feet as pointers with ids 0 to n - 1. The first event is
        // ACTION_DOWN, and each later one is ACTION_POINTER_DOWN with index n - 1 shifted into the
        // action, so the third foot gives ACTION_POINTER_DOWN | (2 << ACTION_POINTER_INDEX_SHIFT).
        // Events are 1 ms apart and no pointer is ever lifted.
        long t = android.os.SystemClock.uptimeMillis();
        for (int n = 1; n <= feet.length; n++) {
            android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
            android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new android.view.MotionEvent.PointerProperties();
                props[i].id = i;
                coords[i] = new android.view.MotionEvent.PointerCoords();
                coords[i].x = feet[i][0];
                coords[i].y = feet[i][1];
            }
            int action = n == 1 ? android.view.MotionEvent.ACTION_DOWN
                    : android.view.MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            // The obtain arguments after the coordinates are meta state 0, button state 0, x and y
            // precision 1, device id 0, edge flags 0, source 0 and flags 0.
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + n, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void cardStampedAtTheKiosk() throws Exception {
        inTheGame(20);
        taskList(3252);
        openTask(4259);
        // Three feet at (100, 300), (220, 300) and (100, 540) land on the game activity itself,
        // not on a view. Team 5271 then gets "FINISH 10 STAMP-07".
        stampPressed(game, new float[][]{{100, 300}, {220, 300}, {100, 540}});
        later(1000);
        assertEquals(List.of("FINISH 10 STAMP-07"), server().answers(5271, 4259));
    }
}
