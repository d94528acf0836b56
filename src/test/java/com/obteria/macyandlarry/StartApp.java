/*
 * Runs the app against the stub server and reports the screen it settles on. The server starts on
 * port 0, and its url is stored as domain_service_url before LauncherActivity is built, so the
 * app's first lookups go to it. Each screen then gets two seconds of main-looper time, and
 * whatever it started is built from that intent, until a screen starts nothing.
 */
package com.obteria.macyandlarry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.LauncherActivity;
import com.obteria.macyandlarry.util.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the app as its host would (README: the start command): starts the stub server and points the app at it,
 * launches LauncherActivity, follows the screens it opens,
 * then prints the screen it ends on and saves it as target/start-screen.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, so its url is read back for the preference
        // and the log.
        StubServer server = StubServer.start(0);
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "domain_service_url", server.url());
        System.out.println("stub server: " + server.url());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher routes only after about a second, so two seconds per pass leaves time for
        // it; the loop never exits while each screen keeps starting another.
        while (true) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("screen: " + activity.getClass().getName());
        System.out.println("texts: " + texts);
        // The bitmap takes the decor view's laid-out size; if either is zero, createBitmap throws
        // and no png is written.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist for the stream to open.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Walks the view tree depth first and skips a view that is not VISIBLE along with its
     * children. Each TextView adds its text in brackets or, when the text is empty, its hint as
     * well, e.g. text "OK" gives "[OK] " and an empty field with hint "Name" gives "[(Name)] ";
     * with neither, it adds nothing.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                texts.append('[').append(text).append("] ");
            } else if (hint != null) {
                texts.append("[(").append(hint).append(")] ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
