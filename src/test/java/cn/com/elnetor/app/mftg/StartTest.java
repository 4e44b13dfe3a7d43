/*
 * Drives the app's opening screens under Robolectric through the AppTest base. Each test launches
 * activities itself and checks what they started, stored or showed. Consent and server choice are
 * read back from the MyPrefsFile and tasktour_setting preferences, and RequestHelper.baseUrl shows
 * the active server. Web screens are reached through their WebView: bridgeWebView reads
 * BaseAgentWebActivity's private field, findWebView searches a view tree, and pageCalls invokes
 * the bridge's send method as page script would. The nested GalleryBitmaps shadow and the ExitTrap
 * security manager let the scanner decode gallery files and let a refusal's exit be caught.
 */
package cn.com.elnetor.app.mftg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.android.material.tabs.TabLayout;

import com.blankj.utilcode.util.LanguageUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.Permission;

import app.net.RequestHelper;
import cn.com.elnetor.app.mftg.account.LoginActivity;
import cn.com.elnetor.app.mftg.account.UserAgreementActivity;
import cn.com.elnetor.app.mftg.activity.BaseAgentWebActivity;
import cn.com.elnetor.app.mftg.activity.ChoseLoginActivity;
import cn.com.elnetor.app.mftg.activity.CoachWebActivity;
import cn.com.elnetor.app.mftg.activity.CustomCaptureActivity;
import cn.com.elnetor.app.mftg.activity.MainActivity;
import cn.com.elnetor.app.mftg.activity.ScanResultWebActivity;
import cn.com.elnetor.app.mftg.activity.SelectLanguageActivity;
import cn.com.elnetor.app.mftg.activity.SplashNewActivity;
import cn.com.elnetor.app.mftg.activity.XsjcWebActivity;

/**
 * The program's start: consent, the splash video's end, the routing to login or the main tabs,
 * the agreement pages, the login choice screen, the language picker, web screens and the scanner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * Consent is stored as IS_SHOW_PRIMARY_DIALOG in MyPrefsFile, which is false when absent. No
     * one logs in during this test, and the video's end starts ChoseLoginActivity.
     */
    @Test
    public void firstRunAsksConsentThenGoesToLoginWhenTheVideoEnds() throws Exception {
        SplashNewActivity splash = launch(SplashNewActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(screen(splash).contains(splash.getString(R.string.welcome_dialog_title)));

        shownView(R.id.tv_agree).performClick();
        // The preference is read only after settle, so work queued by the click has run before the
        // flag is checked.
        settle();
        assertTrue(context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("IS_SHOW_PRIMARY_DIALOG", false));

        videoEnded(splash);
        assertEquals(ChoseLoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * The current app version code is stored under VERSION_CODE before any splash launch, so the
     * stored and running versions match. After a successful login, a fresh splash then routes to
     * MainActivity rather than the login choice.
     */
    @Test
    public void passwordLoginThenNextStartReachesTheMainTabs() throws Exception {
        consentGiven();
        SPUtils.getInstance("VERSION_CODE").put("VERSION_CODE", AppUtils.getAppVersionCode());

        LoginActivity login = launch(LoginActivity.class, new Intent());
        // Clicking loginStyleRl comes before the phone number and password fields are filled and
        // the agreement box is ticked. The confirm click then sends the login.
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("alice123");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        SplashNewActivity splash = launch(SplashNewActivity.class, new Intent(Intent.ACTION_MAIN));
        videoEnded(splash);
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The main screen is launched with the exact intent the splash started, so any extras it
        // carries reach MainActivity.
        MainActivity mainActivity = launch(MainActivity.class, main);
        TabLayout tabs = mainActivity.findViewById(R.id.bottom_tab);
        // Two bottom tabs are expected. The home fragment's tag is
        // String.valueOf(R.string.home_page), which is the resource id turned into digits, not the
        // string's text.
        assertEquals(2, tabs.getTabCount());
        assertNotNull(mainActivity.getSupportFragmentManager()
                .findFragmentByTag(String.valueOf(R.string.home_page)));
    }

    /**
     * Same steps as the password login, but with the password "wrong". A null from nextStarted
     * means the login screen started nothing.
     */
    @Test
    public void wrongPasswordIsRefused() {
        consentGiven();
        LoginActivity login = launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.loginStyleRl).performClick();
        ((EditText) login.findViewById(R.id.nickname_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong");
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.view_login_confirm).performClick();
        settle();
        assertEquals(null, nextStarted(login));
    }

    /**
     * System.exit consults the security manager's checkExit before ending the JVM, so ExitTrap
     * turns the refusal into a catchable Exit carrying status 0. A fail() AssertionError is not an
     * Exit and passes through. The finally block restores the previous manager so later tests run
     * without the trap.
     */
    @Test
    public void refusingConsentExitsWithoutStoringIt() {
        SplashNewActivity splash = launch(SplashNewActivity.class, new Intent(Intent.ACTION_MAIN));
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            shownView(R.id.tv_refuse).performClick();
            fail("refusing must end the program");
        } catch (ExitTrap.Exit e) {
            assertEquals(0, e.status);
        } finally {
            System.setSecurityManager(before);
        }
        // Checked after the exit: the flag must still read false, so refusing wrote nothing.
        assertFalse(context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE)
                .getBoolean("IS_SHOW_PRIMARY_DIALOG", false));
    }

    /**
     * The three ClickableSpans on the agreement line are paired with pages and titles by index, in
     * the order getSpans returns them. For example, i = 1 must open UserAgreementActivity, load a
     * URL ending in /mftgprivacy_en.html and show the privacy policy title.
     */
    @Test
    public void agreementLinksOpenEachDocument() {
        consentGiven();
        ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
        TextView line = chose.findViewById(R.id.userAgreement);
        ClickableSpan[] links = ((Spanned) line.getText()).getSpans(0, line.getText().length(), ClickableSpan.class);
        assertEquals(3, links.length);
        String[] pages = {"mftgprotocol_en.html", "mftgprivacy_en.html", "mftgchildprivacy_en.html"};
        int[] titles = {R.string.login_user_agreement, R.string.login_privacy_policy, R.string.login_children_privacy};
        for (int i = 0; i < 3; i++) {
            // onClick is called directly with the TextView, as a tap on the linked text would call
            // it.
            links[i].onClick(line);
            Intent intent = nextStarted(chose);
            assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
            UserAgreementActivity page = launch(UserAgreementActivity.class, intent);
            WebView web = page.findViewById(R.id.webview);
            // Only the file name after the last slash is checked, so the pages' base URL can
            // change without breaking the test.
            assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/" + pages[i]));
            assertTrue(screen(page).contains(page.getString(titles[i])));
        }
    }

    @Test
    public void chooseLoginShowsLanguageOpensPickerAndNagsWhenAgreementUnticked() {
        consentGiven();
        ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
        // The language row shows "English" under Robolectric's default locale before any language
        // is picked.
        assertEquals("English", ((TextView) chose.findViewById(R.id.language_tv)).getText().toString());
        chose.findViewById(R.id.language_ll).performClick();
        assertEquals(SelectLanguageActivity.class.getName(), nextStarted(chose).getComponent().getClassName());

        // outside China the second button is WeChat login; unticked, the phone buzzes and nothing is sent
        chose.findViewById(R.id.second_login).performClick();
        settle();
        Vibrator vibrator = (Vibrator) chose.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the last vibration pattern, and it is compared element by element.
        // The null from nextStarted confirms that no login screen was started.
        assertArrayEquals(new long[]{0, 1, 100, 1}, Shadows.shadowOf(vibrator).getPattern());
        assertNull(nextStarted(chose));
    }

    /**
     * A long click on splashIv opens a server dialog, which typeServer fills. A custom URL hides
     * the server label and stores CUSTOMSERVERTYPE as "1". Typing server()'s own URL shows the
     * label again with the current_server prefix, stores type "3" and keeps the URL under
     * CUSTOMSERVER.
     */
    @Test
    public void longPressOnTheSplashSwitchesTheServer() {
        consentGiven();
        ChoseLoginActivity chose = launch(ChoseLoginActivity.class, new Intent());
        TextView label = chose.findViewById(R.id.serverTv);
        // Before any switch, the label already ends with server()'s URL.
        assertTrue(label.getText().toString().endsWith(server().url()));

        typeServer(chose, "https://v3.gameserver.example/");
        assertEquals("https://v3.gameserver.example/", RequestHelper.baseUrl);
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("1", setting("CUSTOMSERVERTYPE"));

        typeServer(chose, server().url());
        assertEquals(server().url(), RequestHelper.baseUrl);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(chose.getString(R.string.current_server) + server().url(), label.getText().toString());
        assertEquals("3", setting("CUSTOMSERVERTYPE"));
        assertEquals(server().url(), setting("CUSTOMSERVER"));
    }

    @Test
    public void selectLanguagePinsEnglishThenChineseThenFollowsTheSystem() {
        // Each row has a check mark (an _iv view) that moves with the choice: system first, then
        // en, then zh, then system again. After the last step LanguageUtils reports no applied
        // language.
        SelectLanguageActivity picker = launch(SelectLanguageActivity.class, new Intent());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.language_system_iv).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.language_en_iv).getVisibility());

        picker.findViewById(R.id.language_en_rl).performClick();
        settle();
        // settle runs after each click before LanguageUtils is asked, so the applied locale and
        // the check marks are read after the click's work.
        assertTrue(LanguageUtils.isAppliedLanguage());
        assertEquals("en", LanguageUtils.getAppliedLanguage().getLanguage());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.language_en_iv).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.language_system_iv).getVisibility());

        picker.findViewById(R.id.language_zh_rl).performClick();
        settle();
        assertEquals("zh", LanguageUtils.getAppliedLanguage().getLanguage());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.language_zh_iv).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.language_en_iv).getVisibility());

        picker.findViewById(R.id.language_system_rl).performClick();
        settle();
        assertFalse(LanguageUtils.isAppliedLanguage());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.language_system_iv).getVisibility());
    }

    /**
     * One page URL serves three screens. CoachWebActivity is reached through its bridge WebView,
     * while XsjcWebActivity and ScanResultWebActivity are reached through the first WebView inside
     * R.id.container. With isUrl false, ScanResultWebActivity shows the text in contentTv; with
     * isUrl true, contentTv is gone and the text is loaded as a URL.
     */
    @Test
    public void webPagesLoadTheirUrlAndThePageCanCopyADownloadLink() throws Exception {
        String page = server().url() + "coach/index.html";
        CoachWebActivity coach = launch(CoachWebActivity.class,
                new Intent().putExtra("url_key", page));
        WebView web = bridgeWebView(coach);
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());

        String file = server().url() + "files/report.pdf";
        // The page's downLoadFileFromApp call puts the file URL on the clipboard as its first item
        // and shows the copied_browser_download toast. toastTexts reads that toast from its own
        // view.
        pageCalls(web, "downLoadFileFromApp", file);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(file, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(toastTexts().contains(coach.getString(R.string.copied_browser_download)));

        XsjcWebActivity xsjc = launch(XsjcWebActivity.class, new Intent().putExtra("url_key", page));
        ViewGroup container = xsjc.findViewById(R.id.container);
        assertEquals(page, Shadows.shadowOf(findWebView(container)).getLastLoadedUrl());

        ScanResultWebActivity text = launch(ScanResultWebActivity.class,
                new Intent().putExtra("url_key", "TRIP-CODE 2001").putExtra("isUrl", false));
        assertEquals("TRIP-CODE 2001", ((TextView) text.findViewById(R.id.contentTv)).getText().toString());
        ScanResultWebActivity link = launch(ScanResultWebActivity.class,
                new Intent().putExtra("url_key", page).putExtra("isUrl", true));
        assertEquals(View.GONE, link.findViewById(R.id.contentTv).getVisibility());
        assertEquals(page, Shadows.shadowOf(findWebView(link.findViewById(R.id.container))).getLastLoadedUrl());
    }

    /**
     * GalleryBitmaps replaces MediaStore.Images.Media.getBitmap for this test only, so the picked
     * PNG is decoded with BitmapFactory. CAMERA is granted before the page's requestScan starts
     * CustomCaptureActivity with SOURCE set to BaseAgentWebActivity's simple name.
     */
    @Test
    @Config(shadows = GalleryBitmaps.class)
    public void pageAsksForAScanAndGetsTheQrCodeOfAGalleryPicture() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CoachWebActivity coach = launch(CoachWebActivity.class,
                new Intent().putExtra("url_key", server().url() + "coach/index.html"));
        WebView web = bridgeWebView(coach);
        pageCalls(web, "requestScan", "");
        Intent scan = nextStarted(coach);
        assertEquals(CustomCaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(BaseAgentWebActivity.class.getSimpleName(), scan.getStringExtra("SOURCE"));

        // a picture without a code keeps the scanner open
        CustomCaptureActivity capture = launch(CustomCaptureActivity.class, scan);
        // picture(null) is an all-white image, so there is no code in it to find.
        pickFromGallery(capture, picture(null));
        assertTrue(toastTexts().contains(capture.getString(R.string.no_qr_code_detected)));
        assertFalse(capture.isFinishing());

        // A decoded code finishes the scanner and reaches the page as JavaScript. That script
        // contains the "scanResult" key and the code as a JSON-quoted string, including its
        // escaped slashes and quotes if any.
        String code = server().url() + "official-trip-c.html?tripId=2001";
        pickFromGallery(capture, picture(code));
        assertTrue(capture.isFinishing());
        String js = Shadows.shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js.contains("\"scanResult\"") && js.contains(org.json.JSONObject.quote(code)));
    }

    /**
     * Clicking photo_btn must start ACTION_PICK on the external images URI. The shadow then hands
     * the activity RESULT_OK with a file: URI of the PNG, as a gallery would. settle follows, so
     * the decode and its toast or finish have happened before the caller checks.
     */
    private void pickFromGallery(CustomCaptureActivity capture, File png) {
        capture.findViewById(R.id.photo_btn).performClick();
        Intent pick = nextStarted(capture);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Shadows.shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        settle();
    }

    /** A PNG file of the QR code of the text (white when the text is null), made with ZXing's encoder. */
    private File picture(String text) throws Exception {
        // The image is 300 by 300 pixels. A true cell in ZXing's BitMatrix is written black
        // (0x000000) and every other pixel white (0xffffff). A null matrix leaves the whole image
        // white.
        int size = 300;
        BitMatrix matrix = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // createTempFile picks a unique name in the cache dir, so the two pictures made in one
        // test do not overwrite each other.
        File file = File.createTempFile("qrcode", ".png", context.getCacheDir());
        javax.imageio.ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * getDeclaredField looks only at BaseAgentWebActivity itself, but f.get works on any subclass
     * instance, such as CoachWebActivity. setAccessible opens the private field for the read.
     */
    private static WebView bridgeWebView(BaseAgentWebActivity activity) throws ReflectiveOperationException {
        java.lang.reflect.Field f = BaseAgentWebActivity.class.getDeclaredField("bridgeWebView");
        f.setAccessible(true);
        return (WebView) f.get(activity);
    }

    /**
     * Depth-first search in child order. It returns the first WebView found, the view itself
     * included, or null when the tree holds none.
     */
    private static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The page's script calls a native handler through the bridge's JavaScript interface. */
    private static void pageCalls(WebView web, String handler, String data) throws ReflectiveOperationException {
        // The object registered as _jsbridge on the WebView is read from its shadow. send(handler,
        // data, null) is found as a public method, and setAccessible still allows the call when
        // the object's class itself is not public. settle afterwards lets the handler's posted
        // work run.
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("_jsbridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, null);
        settle();
    }

    /**
     * The latest dialog's layout root is child 0 of android.R.id.content. Its child 0 must be the
     * EditText and child 1 the confirm Button, so reordering that layout breaks these casts.
     */
    private void typeServer(ChoseLoginActivity chose, String url) {
        chose.findViewById(R.id.splashIv).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(url);
        ((Button) root.getChildAt(1)).performClick();
        settle();
    }

    /** The texts of the last toast shown (the app's toasts carry their own view). */
    private static java.util.List<String> toastTexts() {
        // The list is empty when no toast was shown, or when the latest toast has no view of its
        // own, since texts are read only from that view.
        java.util.List<String> out = new java.util.ArrayList<>();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            texts(toast.getView(), out);
        }
        return out;
    }

    /**
     * Collects the text of every TextView, depth first, parent before children. Button extends
     * TextView, so button labels are collected too.
     */
    private static void texts(View v, java.util.List<String> out) {
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Reads a string from the tasktour_setting preferences. null means the key was never written.
     */
    private String setting(String key) {
        return context.getSharedPreferences("tasktour_setting", Context.MODE_PRIVATE).getString(key, null);
    }

    /**
     * The host decodes a gallery picture as the platform did before its image decoder (which
     * Robolectric's legacy graphics cannot decode from a stream): through BitmapFactory.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class GalleryBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream even when decoding throws. BitmapFactory
            // returns null for data it cannot decode, and that null is returned as is.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Turns the program's exit into an exception the test can catch. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Exit is an unchecked SecurityException, so checkExit can throw it out through
         * System.exit. The test catches it by type and reads the status.
         */
        static final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }

        /**
         * Both checkPermission overloads allow everything, so installing this manager blocks
         * nothing but the exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        /**
         * System.exit calls checkExit before the JVM halts. Throwing here unwinds the caller
         * instead of ending the test run.
         */
        @Override
        public void checkExit(int status) {
            throw new Exit(status);
        }
    }
}
