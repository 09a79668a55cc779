/*
 * Drives WelcomeActivity, the launcher splash, through Robolectric against a local BannerServer
 * that serves a folder of pictures on a free port. Before each launch, a test points
 * GlobleConstant.BannerInfoUrl at that server and sets the permission grants and stored agreement
 * version it needs. It then starts the activity with a launcher intent and advances the paused
 * main looper with pumpUntil while the banner requests run on their own threads. The tests read
 * the countdown text, the banner image, the dialogs shown and the activities started, covering
 * banner and countdown, skip, back, offline, permission answers, agreement accept or reject, and a
 * second launcher copy.
 */
package com.cc.chiChaoKeJi.xiniuhui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.chiChaoKeJi.chichaolibrary.GlobleConstant;
import com.cc.chiChaoKeJi.main.MainActivity;
import com.cc.chiChaoKeJi.server.BannerServer;
import com.cc.chiChaoKeJi.xiniuhui.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen as the launcher starts it, against the banner server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * The four permissions the splash requests, in this order; the permission test grants none of
     * them and compares the request against this array.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private File pictures;
    private BannerServer server;

    /**
     * Runs the main looper 100 ms at a time, with real time for the requests' threads, until done.
     */
    public static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, which is 30 s of simulated time plus about 6 s of real sleeps; if
        // done never turns true the loop simply ends and the assertions that follow fail. Each
        // sleep gives the request threads time to post their results before the looper runs.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The banner server stand-in on a free port, serving folder with one 64x32 picture, a.png.
     */
    public static BannerServer serveOnePicture(File folder) throws Exception {
        // An all-black 64x32 PNG; the banner test reads a bitmap width of 64 to know that this
        // picture arrived.
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "a.png"));
        // Port 0 lets the server choose a free port, which getPort reads back.
        return new BannerServer(0, folder);
    }

    @Before
    public void startBannerServer() throws Exception {
        pictures = Files.createTempDirectory("banner").toFile();
        server = serveOnePicture(pictures);
        // The splash reads this static field, so it must be set before launch; it overrides the
        // value CrashApplication copied from resources at start.
        GlobleConstant.BannerInfoUrl = "http://127.0.0.1:" + server.getPort() + "/banner/list";
    }

    @After
    public void stopBannerServer() {
        server.stop();
    }

    private void agreementAccepted() {
        // Storing versionCode 4 marks the agreement as accepted. The agreement test shows that
        // accept stores this same 4 and reject leaves 0.
        SPUtils.put(app, "versionCode", 4);
    }

    private ActivityController<WelcomeActivity> launch() {
        // buildActivity only creates the controller, so each test chooses how far to move the
        // activity, with setup or with create alone.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
        return Robolectric.buildActivity(WelcomeActivity.class, intent);
    }

    private String countdown(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_second)).getText().toString();
    }

    /**
     * The next activity that the splash opened, passing over the permission request's intent.
     */
    private Intent opened(Activity activity) {
        Intent intent;
        // getNextStartedActivity removes one intent per call. The loop drops intents without a
        // component, such as the permission request's, and returns the first explicit one, or null
        // once the queue is empty; a second call cannot see the same intent again.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private void assertOpensMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void bannerIsShownThenCountdownLeadsToMain() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        agreementAccepted();
        WelcomeActivity activity = launch().setup().get();
        final List<String> shown = new ArrayList<>();
        final Intent[] next = {null};
        pumpUntil(() -> {
            // Each new countdown text is recorded once, starting from the empty text, so shown
            // ends as the sequence of distinct values that were displayed.
            if (!countdown(activity).equals(shown.isEmpty() ? "" : shown.get(shown.size() - 1))) {
                shown.add(countdown(activity));
            }
            // The intent is kept as it is taken, because opened removes it and a later call would
            // return null.
            return (next[0] = opened(activity)) != null;
        });

        // The countdown shows 3, 2, 1 and 0 before MainActivity opens.
        assertEquals(Arrays.asList("3", "2", "1", "0"), shown);
        assertEquals(64, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.banner_image)).getDrawable()).getBitmap().getWidth());
        assertOpensMain(next[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countdownRunsWithAnEmptyListOrAFailedLoad() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        agreementAccepted();
        // With its only picture deleted the server's list is empty; stopping the server afterwards
        // makes the list request fail outright. In both cases the countdown must still reach 0 and
        // open MainActivity.
        new File(pictures, "a.png").delete();
        WelcomeActivity empty = launch().setup().get();
        pumpUntil(() -> empty.isFinishing());
        assertEquals("0", countdown(empty));
        assertOpensMain(opened(empty));

        server.stop();
        WelcomeActivity failed = launch().setup().get();
        pumpUntil(() -> failed.isFinishing());
        assertEquals("0", countdown(failed));
        assertOpensMain(opened(failed));
    }

    @Test
    public void skipStopsTheCountdown() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        agreementAccepted();
        WelcomeActivity activity = launch().setup().get();
        // Waits for the first tick so that the skip happens while the countdown is running.
        pumpUntil(() -> countdown(activity).equals("3"));

        activity.findViewById(R.id.layout_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertOpensMain(opened(activity));
        // Five more simulated seconds leave the text at 3, which shows the pending ticks were
        // cancelled by the skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("3", countdown(activity));
    }

    @Test
    public void backDuringTheCountdownLeavesNothingBehind() throws Exception {
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<WelcomeActivity> controller = launch().setup();
        WelcomeActivity activity = controller.get();
        pumpUntil(() -> countdown(activity).equals("3"));

        // Back and a full teardown during the countdown must leave no dialog and no started
        // activity, even after five seconds in which pending ticks would have fired.
        activity.onBackPressed();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertNull(ShadowDialog.getLatestDialog());
        assertNull(opened(activity));
    }

    @Test
    public void offlineSplashLeavesAfterItsFirstTick() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        agreementAccepted();
        // A null active network makes the splash treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WelcomeActivity activity = launch().setup().get();

        // One simulated second is enough: the text stays at 3 and MainActivity opens without any
        // further counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals("3", countdown(activity));
        assertOpensMain(opened(activity));
    }

    @Test
    public void permissionsAreAskedOnceAndAnyAnswerGoesOn() throws Exception {
        agreementAccepted();
        ActivityController<WelcomeActivity> controller = launch().setup();
        WelcomeActivity activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // Pausing and resuming must not ask again: the same request object is still the last one
        // after the countdown reaches 0, and nothing opens until an answer arrives.
        controller.pause().resume();
        pumpUntil(() -> countdown(activity).equals("0"));
        assertTrue(request == shadowOf(activity).getLastRequestedPermission());
        assertNull(opened(activity));

        int[] denied = new int[PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Even with every permission denied, MainActivity still opens; any answer lets the splash
        // go on.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensMain(opened(activity));
    }

    /**
     * Holds the splash from the last agreementDialog call, so the agreement test can check it
     * after a click.
     */
    private WelcomeActivity splash;

    /**
     * A first start, up to the agreement dialog.
     */
    private Dialog agreementDialog() throws Exception {
        // Reset so that getLatestDialog sees only this launch's dialog. No versionCode is stored,
        // so the splash treats this as a first start.
        ShadowDialog.reset();
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash = launch().setup().get();
        pumpUntil(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreementShowsUntilAcceptedAndRejectCloses() throws Exception {
        Dialog dialog = agreementDialog();
        // Neither back nor a touch outside dismisses the dialog; only accept or reject closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.findViewById(R.id.reject).performClick();
        assertTrue(splash.isFinishing());
        assertNull(opened(splash));
        // Reject finishes the splash, opens nothing and stores no versionCode, so the next start
        // shows the dialog again.
        assertEquals(0, (int) SPUtils.get(app, "versionCode", 0));

        // On a second first start the dialog shows again; accept stores 4 and opens MainActivity.
        agreementDialog().findViewById(R.id.accept).performClick();
        assertEquals(4, (int) SPUtils.get(app, "versionCode", 0));
        assertOpensMain(opened(splash));
        assertTrue(splash.isFinishing());

        ShadowDialog.reset();
        // A third start, with 4 stored, shows no dialog and goes straight to MainActivity.
        WelcomeActivity again = launch().setup().get();
        pumpUntil(() -> again.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertOpensMain(opened(again));
    }

    @Test
    public void eachUnderlinedTitleOpensItsPage() throws Exception {
        TextView text = agreementDialog().findViewById(R.id.user_agreement);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        // The agreement text holds four clickable titles, and the ids alternate between two pages.
        // Each click is built into a real UserAgreementActivity so that the URL its WebView loads
        // can be checked for its own id between & separators.
        String[] ids = {"8477", "8476", "8477", "8476"};
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(text);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(UserAgreementActivity.class.getName(), intent.getComponent().getClassName());
            Activity page = Robolectric.buildActivity(UserAgreementActivity.class, intent).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertTrue(url, url.contains("&id=" + ids[i] + "&"));
        }
    }

    @Test
    public void secondLauncherCopyClosesItself() {
        ActivityController<WelcomeActivity> controller = launch();
        // Marking the activity as not its task's root before create makes it a second copy; create
        // alone must then finish it.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();
        assertTrue(controller.get().isFinishing());
    }
}
