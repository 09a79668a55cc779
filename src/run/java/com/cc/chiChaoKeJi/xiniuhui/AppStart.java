package com.cc.chiChaoKeJi.xiniuhui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.chiChaoKeJi.server.BannerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: Robolectric hosts the app as a phone would. It starts the banner
 * server stand-in at the strings' port with one picture, creates CrashApplication, launches the
 * launcher activity and runs the main looper, printing what the screens show. It answers the
 * permission request (granting) and the agreement dialog (accepting) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        File pictures = Files.createTempDirectory("banner").toFile();
        ImageIO.write(new BufferedImage(640, 320, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "banner1.png"));
        BannerServer server = new BannerServer(18080, pictures);

        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        launch.setClassName(app, launcher);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        System.out.println("launcher activity: " + launcher);

        ShadowActivity screen = shadowOf(activity);
        String shown = "";
        Dialog dialog = null;
        for (int step = 0; step < 400; step++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
            if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != 0) {
                System.out.println("permission request: " + Arrays.toString(request.requestedPermissions) + " -> granted");
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            ImageView banner = activity.findViewById(R.id.banner_image);
            Bitmap picture = banner.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) banner.getDrawable()).getBitmap() : null;
            String now = "banner " + (picture == null ? "none" : picture.getWidth() + "x" + picture.getHeight())
                    + ", countdown " + ((TextView) activity.findViewById(R.id.tv_second)).getText();
            if (!now.equals(shown)) {
                System.out.println("splash: " + now);
                shown = now;
            }
            if (dialog == null && ShadowDialog.getLatestDialog() != null) {
                dialog = ShadowDialog.getLatestDialog();
                System.out.println("agreement dialog: " + ((TextView) dialog.findViewById(R.id.user_agreement)).getText());
                System.out.println("tapping accept");
                dialog.findViewById(R.id.accept).performClick();
            }
            Intent next = screen.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                TextView title = (TextView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("opened " + next.getComponent().getClassName() + ", showing: " + title.getText());
                break;
            }
        }
        server.stop();
    }
}
