/*
 * Drives the registration screens under Robolectric against a stub server held by a JUnit rule,
 * checking which screen each step routes to, what lands in preferences and what the stub server's
 * accounts hold afterwards. Before each test, reset clears the signed-in user and cached author
 * info and saves a Domain whose api_url is the stub server's URL. register1 seeds the cached
 * account's role, fills Register1 and returns the Register2 it opens, and submitCode then sends a
 * code. Each later screen is built from the exact intent the previous one started, so the steps
 * must run in order and each waits for its predecessor's start.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.await;
import static com.obteria.macyandlarry.TestSupport.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.obteria.macyandlarry.entity.Domain;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.obteria.macyandlarry.util.PreferencesUtils;
import com.obteria.macyandlarry.util.ProcessUtil;
import com.valrivel.register.activity.InputParentMobileActivity;
import com.valrivel.register.activity.Register1Activity;
import com.valrivel.register.activity.Register2Activity;
import com.valrivel.register.activity.RegisterSuccessActivity;
import com.valrivel.register.activity.SelectCityActivity;
import com.valrivel.register.activity.SelectClassActivity;
import com.valrivel.register.activity.SelectSchoolActivity;
import com.valrivel.register.activity.ShowAllInputInfoActivity;
import com.valrivel.register.activity.SuccessActUserActivity;
import com.valrivel.register.entity.GradeInfo;
import com.valrivel.register.entity.School;
import com.valrivel.register.manager.DomainManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The rule's server answers the app's requests; tests use url() to point the app at it,
     * smsCode() for the code a mobile must enter and account() to inspect what registration
     * stored.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();

    /** As sign-in leaves it before registering: no user, the chosen area's Domain kept. */
    @Before
    public void reset() {
        ProcessUtil.updateUser(app, null);
        CacheManager.setAuthorInfo(null);
        // SERVICEIP is reset so that an address set by an earlier test in the same process does
        // not carry over into this one.
        Init.SERVICEIP = null;
        // The Domain is parsed from a one-field JSON object, so api_url is the only field set, and
        // it points at this test's stub server.
        Domain domain = PreferencesUtils.parseJsonToBean("{\"api_url\":\"" + rule.server.url() + "\"}", Domain.class);
        DomainManager.getInstance().saveDomain(app, domain);
    }

    /** The next screen started through Navigator (from the application context), checked and built. */
    private <T extends Activity> T awaitRouted(Class<T> screen) throws Exception {
        Intent next = awaitStarted(RuntimeEnvironment.getApplication());
        // Comparing class names fails at once, showing both names, when a step routes somewhere
        // other than expected.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the activity from the very intent that was started keeps its extras, so the new
        // screen sees whatever the previous one passed.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Register1 as the role screen leaves it (the cached account's role), filled and sent: Register2 opens. */
    private Register2Activity register1(int role, String name, String card, String cardPwd, String mobile)
            throws Exception {
        // The role is seeded into the cached register_account JSON before Register1 is built,
        // because that cached role decides which form the screen takes; only the role field is
        // present.
        PreferencesUtils.putString(app, "register_account", "{\"role\":" + role + "}");
        Register1Activity page = Robolectric.buildActivity(Register1Activity.class).setup().get();
        set(page, R.id.name, name);
        // A null card skips both card fields, which is how the parent's mobile-only path is
        // filled.
        if (card != null) {
            set(page, R.id.jiaoyuka, card);
            set(page, R.id.passwrod, cardPwd);
        }
        set(page, R.id.mobile, mobile);
        // The next screen is awaited rather than read at once, since the click leads to the route
        // only after the submission.
        page.findViewById(R.id.register).performClick();
        return awaitRouted(Register2Activity.class);
    }

    private static void submitCode(Register2Activity page, String code) {
        set(page, R.id.validcode, code);
        page.findViewById(R.id.register).performClick();
    }

    @Test
    public void aStudentCardIsActivatedOnceTheSmsCodeIsRight() throws Exception {
        Register2Activity page = register1(1, "", "S1101002", "card456", "13700000001");
        // A code of 0 is rejected first, and the same Register2 instance is then reused with the
        // server's real code, so a failed attempt must leave the screen usable.
        submitCode(page, "0");
        await(() -> ShadowToast.showedToast("验证码错误"));
        submitCode(page, rule.server.smsCode("13700000001"));
        awaitRouted(SuccessActUserActivity.class);
        // Activation is checked on the stub server: the account student02 now carries the
        // submitted mobile, and its first class is C1101002.
        Account student = rule.server.account("student02");
        assertEquals("13700000001", student.mobile);
        assertEquals("C1101002", student.classes.get(0).classId);
    }

    @Test
    public void aTeacherCardGoesToTheSummaryAndAnUnknownCardOnThroughCitySchoolAndClass() throws Exception {
        // A known teacher card skips city, school and class selection and goes straight to the
        // summary screen, having saved the school and the subjects in preferences.
        Register2Activity teacher = register1(2, "陈老师", "T1101002", "card123", "13700000003");
        submitCode(teacher, rule.server.smsCode("13700000003"));
        awaitRouted(ShowAllInputInfoActivity.class);
        School school = PreferencesUtils.parseJsonToBean(PreferencesUtils.getString(app, "register_school"), School.class);
        assertEquals("S110101", school.schoolId);
        // stage and register_subjects are stored as JSON array text, so they are compared as
        // strings rather than parsed.
        assertEquals("[\"1\"]", school.stage);
        assertEquals("[\"语文\",\"数学\"]", PreferencesUtils.getString(app, "register_subjects", ""));

        // Role 3 with a card the stub server does not know takes the new-registration path: it
        // marks register_account with isNewReg 1 and asks for the city.
        Register2Activity fresh = register1(3, "", "S9990001", "pw", "13700000004");
        submitCode(fresh, rule.server.smsCode("13700000004"));
        pickCity(awaitRouted(SelectCityActivity.class), "南湖区");
        assertTrue(PreferencesUtils.getString(app, "register_account", "").contains("\"isNewReg\":1"));
        // the area has no primary school: nothing to pick there, and without a pick the screen stays
        SelectSchoolActivity schools = awaitRouted(SelectSchoolActivity.class);
        ViewPager pager = schools.findViewById(R.id.view_pager);
        // The pager's lists fill asynchronously; once the second page holds its one school, the
        // load is taken as done and the first page is checked to hold none.
        await(() -> pager.getChildCount() > 1 && ((ListView) pager.getChildAt(1)).getAdapter().getCount() == 1);
        assertEquals(0, ((ListView) pager.getChildAt(0)).getAdapter().getCount());
        // Pressing next with nothing picked shows a toast, and the application's next-started
        // intent stays null, so no screen opened.
        schools.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择学校", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Picking the second page's only school and pressing next again routes on to class
        // selection.
        shadowOf((ListView) pager.getChildAt(1)).performItemClick(0);
        schools.findViewById(R.id.btn_right).performClick();
        SelectClassActivity cls = awaitRouted(SelectClassActivity.class);
        ListView classes = cls.findViewById(R.id.lv_child);
        await(() -> classes.getAdapter().getCount() == 1);
        shadowOf(classes).performItemClick(0);
        cls.findViewById(R.id.btn_right).performClick();
        awaitRouted(InputParentMobileActivity.class);
        // register_school now holds the school picked on this path, replacing the teacher's school
        // stored earlier in the same test, and regist_class holds the picked class as a stored
        // object.
        assertEquals("S310101", PreferencesUtils.parseJsonToBean(PreferencesUtils.getString(app, "register_school"),
                School.class).schoolId);
        assertEquals("C3101001", ((GradeInfo.ClassInfo) PreferencesUtils.getObject(app, "regist_class")).classId);
    }

    /** Picks the city by name once the list has come, as the user would. */
    private static void pickCity(SelectCityActivity city, String name) throws Exception {
        ListView list = city.findViewById(R.id.lv_area);
        // The list is awaited until it holds exactly three areas, so the lookup below runs only on
        // a fully loaded list.
        await(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared to the name as strings; the first match is clicked and the method
            // returns at once.
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        // Reaching this line means no loaded item matched, so the test fails with the name that
        // was sought.
        throw new AssertionError("no city " + name);
    }

    @Test
    public void aParentRegistersByMobileThenSchoolAndClass() throws Exception {
        // With register_mode set to 2 the parent registers without a card, which is why register1
        // is called with null card fields.
        PreferencesUtils.putInt(app, "register_mode", 2);
        Register2Activity code = register1(3, "周妈妈", null, null, "13700000002");
        submitCode(code, rule.server.smsCode("13700000002"));
        pickCity(awaitRouted(SelectCityActivity.class), "北城区");
        SelectSchoolActivity school = awaitRouted(SelectSchoolActivity.class);
        ViewPager pager = school.findViewById(R.id.view_pager);
        await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getAdapter().getCount() > 0);
        assertEquals("初中", pager.getAdapter().getPageTitle(1));
        ListView primary = (ListView) pager.getChildAt(0);
        assertEquals(1, primary.getAdapter().getCount());
        shadowOf(primary).performItemClick(0);
        school.findViewById(R.id.btn_right).performClick();

        SelectClassActivity cls = awaitRouted(SelectClassActivity.class);
        ListView classes = cls.findViewById(R.id.lv_child);
        await(() -> classes.getAdapter().getCount() == 2);
        // The second of the two classes is picked, and it is the C1101002 that the parent's
        // account is checked for below.
        shadowOf(classes).performItemClick(1);
        cls.findViewById(R.id.btn_right).performClick();
        // The success screen is started by the class activity itself rather than through the
        // application context, so it is read from that activity's shadow once it appears.
        await(() -> shadowOf(cls).peekNextStartedActivity() != null);
        assertEquals(RegisterSuccessActivity.class.getName(),
                shadowOf(cls).getNextStartedActivity().getComponent().getClassName());
        // The parent's stub account is keyed by the mobile; both the name typed into Register1 and
        // the picked class are checked there.
        Account parent = rule.server.account("13700000002");
        assertEquals("周妈妈", parent.realName);
        assertEquals("C1101002", parent.classes.get(0).classId);
    }

    /** The screen the activity started for result, built. */
    private static <T extends Activity> T startedForResult(Activity from, Class<T> screen) {
        // The pending for-result start is read at once, without waiting, so this may only be
        // called after the click that starts the screen has run.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The screen's result handed to the one that started it for result. */
    private static void handBack(Activity from, Activity to) {
        // Robolectric matches from's own intent against the recorded for-result start to find the
        // request code, then delivers from's result code and intent to the starting screen's
        // onActivityResult.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void fromSettingsATeacherAddsAClassThroughCityAndSchool() throws Exception {
        // The teacher signs in first because the class is added to the signed-in account, which
        // then holds two classes.
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // as the settings screen opens it, for result
        Intent intent = new Intent(app, SelectCityActivity.class).putExtra("areaId", "110100")
                .putExtra("isFromSetting", true);
        // With isFromSetting set, each screen starts the next one for result, which is why
        // startedForResult reads them from the activity's shadow instead of awaitRouted.
        SelectCityActivity city = Robolectric.buildActivity(SelectCityActivity.class, intent).setup().get();
        pickCity(city, "北城区");
        SelectSchoolActivity school = startedForResult(city, SelectSchoolActivity.class);
        ViewPager pager = school.findViewById(R.id.view_pager);
        await(() -> pager.getChildCount() > 0 && ((ListView) pager.getChildAt(0)).getAdapter().getCount() > 0);
        shadowOf((ListView) pager.getChildAt(0)).performItemClick(0);
        school.findViewById(R.id.btn_right).performClick();

        SelectClassActivity cls = startedForResult(school, SelectClassActivity.class);
        ListView classes = cls.findViewById(R.id.lv_child);
        await(() -> classes.getAdapter().getCount() == 2);
        shadowOf(classes).performItemClick(1);
        cls.findViewById(R.id.btn_right).performClick();
        // The class screen is awaited until it finishes, and only then is the teacher's stub
        // account checked to hold a second class.
        await(cls::isFinishing);
        assertEquals(2, rule.server.account("teacher01").classes.size());
        // Results are handed back from the innermost screen outward: each screen finishes on
        // receiving the next one's result, and the city screen's own result carries selected true.
        handBack(cls, school);
        assertTrue(school.isFinishing());
        handBack(school, city);
        assertTrue(city.isFinishing());
        assertTrue(shadowOf(city).getResultIntent().getBooleanExtra("selected", false));
    }
}
