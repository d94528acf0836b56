/*
 * Checks where the app goes at start: the launcher and ThirdEntryActivity, with no user, with a
 * role on its first use and with a role used before, plus the guide's last page and home's tabs. A
 * kept user's role type and the first-use flags in preferences pick the target, so each test sets
 * them before building the screen that routes. The launcher routes only after a one-second
 * main-looper wait, and the third entry routes during setup.
 */
package com.obteria.macyandlarry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.obteria.macyandlarry.activity.ChatListActivity;
import com.obteria.macyandlarry.activity.LauncherActivity;
import com.obteria.macyandlarry.activity.MainActivity;
import com.obteria.macyandlarry.activity.NavigateActivity;
import com.obteria.macyandlarry.activity.SettingActivity;
import com.obteria.macyandlarry.activity.SignInActivity;
import com.obteria.macyandlarry.activity.TeachingApplistActivity;
import com.obteria.macyandlarry.activity.ThirdEntryActivity;
import com.obteria.macyandlarry.activity.homework.HWListOfTeacherActivity;
import com.obteria.macyandlarry.service.HideService;
import com.obteria.macyandlarry.util.PreferencesUtils;

import org.junit.Test;

import java.util.concurrent.TimeUnit;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Keeps a signed-in user through TestSupport.signIn with fixed other arguments and the given
     * role type, which is what the routing below reads.
     */
    private static void signIn(String type) {
        TestSupport.signIn("http://127.0.0.1:9", "7", "t1", type);
    }

    /** The launcher waits 1 s, then routes and finishes; the runner never destroys it (before it routes, its onDestroy ends the process). */
    private Intent launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertNotNull(launcher.findViewById(R.id.iv_welcome));
        // Nothing is started before the one-second wait has passed.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(launcher.isFinishing());
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * ThirdEntryActivity routes and finishes within setup, so no looper time is needed before
     * reading what it started.
     */
    private Intent thirdEntry() {
        ThirdEntryActivity entry = Robolectric.buildActivity(ThirdEntryActivity.class).setup().get();
        assertTrue(entry.isFinishing());
        return shadowOf(entry).getNextStartedActivity();
    }

    @Test
    public void withNoUserTheStartOpensSignIn() {
        Intent next = launch();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, next).setup().get();
        assertNotNull(signIn.findViewById(R.id.submit));
        // The third entry routes the same way as the launcher when no user is kept.
        assertEquals(SignInActivity.class.getName(), thirdEntry().getComponent().getClassName());
    }

    @Test
    public void aRoleUsedForTheFirstTimeOpensTheGuide() {
        signIn("2");
        // Clearing the parent flag does not stop type 2 from opening the guide;
        // guideEndsByClearingTheRoleFlagAndOpeningHome ties type 2 to is_frist_teacher_use.
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_frist_parent_use", false);
        for (Intent next : new Intent[]{launch(), thirdEntry()}) {
            assertEquals(NavigateActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("type"));
        }
    }

    @Test
    public void aRoleUsedBeforeOpensHome() {
        // Type 1 with the parent flag cleared counts as used before, so both entries open home.
        signIn("1");
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "is_frist_parent_use", false);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), thirdEntry().getComponent().getClassName());
    }

    /** Once the launcher has routed, closing it stops its service and leaves the app running. */
    @Test
    public void closingTheRoutedLauncherKeepsTheAppRunning() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Letting the launcher route before it is destroyed avoids the end of the process that
        // launch's note describes.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        launcher.pause().stop().destroy();
        // Destroying the routed launcher stops HideService, which must be the next stopped service
        // the application recorded.
        assertEquals(HideService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void guideEndsByClearingTheRoleFlagAndOpeningHome() {
        signIn("2");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigateActivity.class).putExtra("type", "2");
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The guide has three pages, so the start button is on the page at index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        // After idling, the pager's last child is taken to be the shown last page, and its start
        // button ends the guide.
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_guide_start).performClick();
        // Only type 2's teacher flag is cleared; the parent flag still reads the true default,
        // meaning it was never set to false.
        assertFalse(PreferencesUtils.getBoolean(activity, "is_frist_teacher_use", true));
        assertTrue(PreferencesUtils.getBoolean(activity, "is_frist_parent_use", true));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideFromSettingsOnlyCloses() {
        signIn("1");
        // With isSetting set, the start button only finishes the guide: it starts no screen and
        // leaves the flag untouched.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigateActivity.class)
                .putExtra("type", "1").putExtra("isSetting", true);
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_guide_start).performClick();
        assertTrue(PreferencesUtils.getBoolean(activity, "is_frist_parent_use", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeSelectsTheTabNamedByCheckedId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("checkedId", R.id.main_tab_zy);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        TabHost tabHost = activity.getTabHost();
        // Tab tags are the radio button ids as strings, so the checkedId extra picks its tag by
        // String.valueOf of that id.
        assertEquals(String.valueOf(R.id.main_tab_zy), tabHost.getCurrentTabTag());
        assertTrue(((RadioButton) activity.findViewById(R.id.main_tab_zy)).isChecked());
        ((RadioButton) activity.findViewById(R.id.main_tab_me)).performClick();
        assertEquals(String.valueOf(R.id.main_tab_me), tabHost.getCurrentTabTag());
        // Robolectric's TabHost keeps each tab's content: each tab is its screen.
        Class<?>[] screens = {ChatListActivity.class, HWListOfTeacherActivity.class, TeachingApplistActivity.class,
                SettingActivity.class};
        int[] tabs = {R.id.main_tab_chat, R.id.main_tab_zy, R.id.main_tab_edu_app, R.id.main_tab_me};
        // The two arrays pair by index: the spec of tab i must hold an intent for screens[i].
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(screens[i].getName(), shadowOf(shadowOf(tabHost).getSpecByTag(String.valueOf(tabs[i])))
                    .getContentAsIntent().getComponent().getClassName());
        }
    }
}
