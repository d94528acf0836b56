/*
 * Drives the map screens end to end under Robolectric against the rule's test server: a card's
 * located position and its bubble, the member switch and dial, refusal of a card that is not the
 * user's, adding and viewing safe areas, a day's track split into segments, and offline city
 * downloads. Each test signs in first, then builds its screens and reaches the markers through the
 * first itemized overlay on the map. Coordinates are compared as GeoPoints in whole millionths of
 * a degree. Asynchronous loads are awaited before any assertion reads the map.
 */
package com.obteria.macyandlarry;

import static com.obteria.macyandlarry.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.*;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obteria.macyandlarry.database.DatabaseHelper;
import com.obteria.macyandlarry.entity.StudentInfo;
import com.obteria.macyandlarry.util.CacheManager;
import com.obteria.macyandlarry.util.Init;
import com.roomorama.caldroid.CaldroidFragment;
import com.valrivel.lbs.datafactory.table.PingAnTongUserTable;
import com.valrivel.lbs.ui.activity.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

/** Maps: the card's location, a safe area, a day's track, offline maps. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Test server for sign-in, locations, tracks and saved areas; signIn uses it, and the area
     * test reads back what it kept through lbsAreas.
     */
    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. The cached student is cleared first so that one test's current
     * student cannot carry into the next. Then the parent account signs in and the service address
     * is pointed at the rule's server.
     */
    @Before
    public void signIn() {
        CacheManager.setStuInfo(null);
        TestSupport.signIn(rule.server, "parent01", "parent123");
        Init.SERVICEIP = rule.server.url();
    }

    /**
     * Sends a down and an up at the same pixel 50 ms apart, so the view sees a quick tap and not a
     * drag; both events use meta state 0.
     */
    private static void tap(View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap on the marker at this point (icons are anchored at their bottom centre). */
    private static void tapMarker(MapView map, GeoPoint point) {
        // toPixels gives the pixel of the geo point itself, which is the bottom edge of the icon;
        // tapping 4 pixels higher lands inside the icon rather than on its rim.
        Point p = map.getProjection().toPixels(point, null);
        tap(map, p.x, p.y - 4);
    }

    /**
     * Returns the first ItemizedOverlay in the overlay list, or null when the map has none yet;
     * the awaits below rely on that null to know no markers have been added.
     */
    private static ItemizedOverlay<?> markers(MapView map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof ItemizedOverlay) {
                return (ItemizedOverlay<?>) o;
            }
        }
        return null;
    }

    /**
     * Each snippet is a date, a space and a time; substring(11) cuts the ten-character date and
     * the space, so only HH:mm:ss is kept, e.g. "08:15:00". Items keep overlay order.
     */
    private static List<String> times(MapView map) {
        List<String> times = new ArrayList<>();
        for (OverlayItem item : markers(map).getAllItem()) {
            times.add(item.getSnippet().substring(11));
        }
        return times;
    }

    /**
     * Scales degrees to the integer millionths a GeoPoint stores; the cast truncates toward zero
     * rather than rounding.
     */
    private static GeoPoint point(double lat, double lon) {
        return new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
    }

    /**
     * Exact integer comparison with no tolerance: a difference of one millionth fails.
     */
    private static void same(GeoPoint expected, GeoPoint actual) {
        assertEquals(expected.getLatitudeE6(), actual.getLatitudeE6());
        assertEquals(expected.getLongitudeE6(), actual.getLongitudeE6());
    }

    /**
     * Writes a card row straight into the local pingantong_user table through bound parameters;
     * the card test relies on stuCode matching the cached student's account.
     */
    private void card(String id, String name, String mobile, String stuCode) {
        DatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "insert into pingantong_user (cardid, cardname, stumobile, stuCode) values (?, ?, ?, ?)",
                new Object[]{id, name, mobile, stuCode});
    }

    @Test
    public void cardLocationBubbleMemberSwitchAndDial() throws Exception {
        // The current student's card is inserted second, between two others, so the screen has to
        // find it by account rather than take the first row.
        card("PAT0002", "李小红", "13600000002", "student02");
        card("PAT0001", "李小明", "13600000001", "student01");
        card("PAT9999", "王小强", "13600000009", "student09");
        // the current student's card is shown, wherever it stands in the list
        CacheManager.setStuInfo(new Gson().fromJson("{\"studentAccount\":\"student01\"}", StudentInfo.class));
        LbsActivity lbs = open(LbsActivity.class, new Intent(app, LbsActivity.class).putExtra("sessionId", "21")
                .putExtra("checkedId", 3));
        MapView map = lbs.findViewById(R.id.mapView);
        // Title and toolbar show the chosen card before any location arrives, so they are checked
        // without waiting.
        assertEquals("平安通定位(李小明)", text(lbs.getWindow().getDecorView(), R.id.title));
        assertEquals("13600000001", text(lbs.findViewById(R.id.toolsbar), R.id.card_user_mobile));
        // the wgs84 answer, in Baidu coordinates, with its time; the map moves there
        GeoPoint at = CoordinateConvert.fromWgs84ToBaidu(point(39.9087, 116.3975));
        // Waits for one marker that has a point set; only then are its point, the map centre and
        // its time snippet compared.
        await(() -> markers(map).size() == 1 && markers(map).getItem(0).getPoint() != null);
        same(at, markers(map).getItem(0).getPoint());
        same(at, map.getMapCenter());
        assertEquals("2024-05-20 08:15:00", markers(map).getItem(0).getSnippet());

        // Tapping the marker adds its bubble as the map's last child; clicking the bubble detaches
        // it, which the null parent confirms.
        tapMarker(map, at);
        View bubble = map.getChildAt(map.getChildCount() - 1);
        assertEquals("李小明", text(bubble, R.id.bubble_title));
        assertEquals("2024-05-20 08:15:00", text(bubble, R.id.bubble_text));
        bubble.performClick();
        assertNull(bubble.getParent());

        // The member button shows the panel; idling the main looper lets the list lay out its rows
        // before the click on position 0.
        lbs.findViewById(R.id.member_bt).performClick();
        assertEquals(View.VISIBLE, lbs.findViewById(R.id.members_ly).getVisibility());
        ListView members = lbs.findViewById(R.id.member_list_view);
        ShadowLooper.idleMainLooper();
        // Position 0 is the first card inserted, so choosing it hides the panel and retitles the
        // screen for that card.
        shadowOf(members).performItemClick(0);
        assertEquals(View.INVISIBLE, lbs.findViewById(R.id.members_ly).getVisibility());
        assertEquals("平安通定位(李小红)", text(lbs.getWindow().getDecorView(), R.id.title));
        // This card's position comes back in GCJ-02 rather than WGS-84, so the expected point is
        // converted from that system. The wait also matches the latitude, because the earlier
        // marker already satisfies the count-and-point check.
        GeoPoint gcj = CoordinateConvert.fromGcjToBaidu(point(31.2304, 121.4737));
        await(() -> markers(map).size() == 1 && markers(map).getItem(0).getPoint() != null
                && markers(map).getItem(0).getPoint().getLatitudeE6() == gcj.getLatitudeE6());
        same(gcj, map.getMapCenter());

        // The phone button dials the selected card's mobile, so the dial intent shows that the
        // switch carried over.
        lbs.findViewById(R.id.image_btn_phone).performClick();
        Intent dial = shadowOf(lbs).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000002", dial.getDataString());
    }

    @Test
    public void locationOfACardNotTheUsersIsRefused() throws Exception {
        // Only a card of another student exists and the screen opens with no extras; the refusal
        // toast is awaited and the overlay must hold no markers.
        card("PAT9999", "王小强", "13600000009", "student09");
        LbsActivity lbs = open(LbsActivity.class, null);
        await(() -> "没有这张卡".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, markers(lbs.findViewById(R.id.mapView)).size());
    }

    /** The add button of the list: the editor it opens for result, set up. */
    private static CustomCycleAreaActivity addArea(CustomAreaListActivity list) {
        // Opens the editor through the list's add button and checks that it was started for a
        // result with the list's card id. The editor is built from that same intent, so it sees
        // the same extras.
        list.findViewById(R.id.btn_right).performClick();
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(CustomCycleAreaActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("PAT0001", add.getStringExtra("cardid"));
        return open(CustomCycleAreaActivity.class, add);
    }

    /** The editor's area named and saved; its result handed back to the list. */
    private static void save(CustomAreaListActivity list, CustomCycleAreaActivity area, String name) throws Exception {
        ((EditText) area.findViewById(R.id.areaname)).setText(name);
        // Saving may finish later, so the helper waits for the editor to finish before reading its
        // result. Robolectric delivers no result between activities on its own, so the code and
        // intent are handed to the list here.
        area.findViewById(R.id.btn_right).performClick();
        await(area::isFinishing);
        shadowOf(list).receiveResult(area.getIntent(), shadowOf(area).getResultCode(),
                shadowOf(area).getResultIntent());
    }

    /** The area tapped in the list opens the editor read-only on it. */
    private static void viewsReadOnly(ListView areas, int position, String name, GeoPoint center) {
        // The tap starts the editor from the list. In read-only mode the name field, the save
        // button and the zoom control are gone, and the map sits on the stored centre.
        shadowOf(areas).performItemClick(position);
        Activity list = (Activity) areas.getContext();
        CustomCycleAreaActivity view = open(CustomCycleAreaActivity.class, next(list, CustomCycleAreaActivity.class));
        assertEquals(name, text(view.getWindow().getDecorView(), R.id.title));
        for (int id : new int[]{R.id.areaname, R.id.btn_right, R.id.zoom_area}) {
            assertEquals(View.GONE, view.findViewById(id).getVisibility());
        }
        same(center, ((MapView) view.findViewById(R.id.mapView)).getMapCenter());
    }

    @Test
    public void safeAreasListedAddedFromDeviceAndTapAndViewedReadOnly() throws Exception {
        // A stored device location is written before the editor opens; the first assertion after
        // opening checks it as the editor's starting centre.
        app.getSharedPreferences(LocationClient.PREFS, 0).edit().putString(LocationClient.KEY_LOCATION, "39.9150,116.4040")
                .commit();
        CustomAreaListActivity list = open(CustomAreaListActivity.class,
                new Intent(app, CustomAreaListActivity.class).putExtra("cardid", "PAT0001"));
        ListView areas = list.findViewById(R.id.area_list);
        CustomCycleAreaActivity area = addArea(list);
        MapView map = area.findViewById(R.id.mapView);
        SeekBar seek = area.findViewById(R.id.seekbar);
        same(point(39.9150, 116.4040), map.getMapCenter());
        assertTrue(seek.isEnabled());

        // The geo point under the tap is computed before tapping, because the tap recentres the
        // map and the same pixel would then map elsewhere.
        GeoPoint tapped = map.getProjection().fromPixels(map.getWidth() / 4, map.getHeight() / 4);
        tap(map, map.getWidth() / 4, map.getHeight() / 4);
        same(tapped, map.getMapCenter());
        // Progress 31 is set on the radius bar; the server is then expected to keep a radius of
        // 500.
        seek.setProgress(31);
        // Saving without a name is refused with a toast and the editor stays open, so save below
        // can still name it.
        area.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入区域名称", ShadowToast.getTextOfLatestToast());
        save(list, area, "学校");
        await(() -> areas.getAdapter().getCount() == 1);
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        assertTrue(shadowOf(area).getResultIntent().getBooleanExtra("need_update", false));
        // lat and lon are compared with the tapped point's millionths divided back into degrees,
        // within 1E-9.
        JsonObject kept = rule.server.lbsAreas("PAT0001").get(0);
        assertEquals("学校", kept.get("name").getAsString());
        assertEquals(500, kept.get("radius").getAsInt());
        assertEquals(tapped.getLatitudeE6() / 1E6, kept.get("lat").getAsDouble(), 1E-9);
        assertEquals(tapped.getLongitudeE6() / 1E6, kept.get("lon").getAsDouble(), 1E-9);

        CustomCycleAreaActivity second = addArea(list);
        MapView secondMap = second.findViewById(R.id.mapView);
        // The second area is placed three quarters of the way down its map, so its centre differs
        // from the first one.
        GeoPoint home = secondMap.getProjection().fromPixels(secondMap.getWidth() / 2, secondMap.getHeight() * 3 / 4);
        tap(secondMap, secondMap.getWidth() / 2, secondMap.getHeight() * 3 / 4);
        save(list, second, "家");
        await(() -> areas.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("学校", "家"),
                Arrays.asList(areas.getAdapter().getItem(0), areas.getAdapter().getItem(1)));
        // Each row opens read-only on its own centre, so the rows are in save order.
        viewsReadOnly(areas, 0, "学校", tapped);
        viewsReadOnly(areas, 1, "家", home);

        // The third editor is saved without any tap, on its starting centre, and is appended as
        // the third row.
        CustomCycleAreaActivity third = addArea(list);
        save(list, third, "公园");
        await(() -> areas.getAdapter().getCount() == 3);
        assertEquals("公园", areas.getAdapter().getItem(2));
    }

    private void pickDate(FragmentActivity screen, int year, int month, int day) {
        // Finds the calendar dialog by Caldroid's tag and calls its listener directly instead of
        // touching the grid. GregorianCalendar months start at 0, hence month - 1, and the
        // selected view is passed as null.
        CaldroidFragment calendar = (CaldroidFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        calendar.getCaldroidListener().onSelectDate(new GregorianCalendar(year, month - 1, day).getTime(), null);
    }

    @Test
    public void dayTrackSegmentsSpeedDropShowAllAndPointPopup() throws Exception {
        PingAnTongUserTable student = new Gson().fromJson("{\"cardid\":\"PAT0001\",\"cardname\":\"李小明\"}",
                PingAnTongUserTable.class);
        TracksActivity tracks = open(TracksActivity.class,
                new Intent(app, TracksActivity.class).putExtra("student", student));
        MapView map = tracks.findViewById(R.id.mapView);
        TextView progress = tracks.findViewById(R.id.track_progress);
        pickDate(tracks, 2024, 5, 20);
        // two segments (a gap over an hour); the 08:10:20 point (1 km in 20 s) is dropped
        await(() -> markers(map) != null);
        assertEquals("2024-05-20 的轨迹", text(tracks.getWindow().getDecorView(), R.id.title));
        // times lists only the first segment's markers, and the title names the chosen day.
        assertEquals(Arrays.asList("08:00:00", "08:10:00", "08:15:00", "08:25:00", "08:35:00"), times(map));
        // The track line is the first overlay, under the markers.
        assertTrue(map.getOverlays().get(0) instanceof GraphicsOverlay); // the track line

        // Next moves to the second and last segment. Pressing it again keeps the counter at 2/2
        // because it does not wrap, and previous goes back to 1/2.
        tracks.findViewById(R.id.point_next).performClick();
        assertEquals("2/2", progress.getText().toString());
        assertEquals(Arrays.asList("10:00:00", "10:20:00"), times(map)); // a short segment keeps its ends
        tracks.findViewById(R.id.point_next).performClick();
        assertEquals("2/2", progress.getText().toString());
        tracks.findViewById(R.id.point_pre).performClick();
        assertEquals("1/2", progress.getText().toString());

        // Show all replaces the counter and puts the points of both segments on the map as 8
        // markers.
        tracks.findViewById(R.id.showall).performClick();
        assertEquals("全部", progress.getText().toString());
        assertEquals(8, markers(map).size());

        // Index 7 is the last marker. Its popup shows the full time of the second segment's end,
        // and clicking the popup removes it.
        OverlayItem last = markers(map).getItem(7);
        tapMarker(map, last.getPoint());
        View bubble = map.getChildAt(map.getChildCount() - 1);
        assertEquals("2024-05-20 10:20:00", text(bubble, R.id.track_point_time));
        bubble.performClick();
        assertNull(bubble.getParent());

        // The calendar button reopens the dialog, and idling lets the fragment attach so pickDate
        // can find it. A day without records brings the toast and clears every overlay, the line
        // included.
        tracks.findViewById(R.id.image_btn_calendar).performClick();
        ShadowLooper.idleMainLooper();
        pickDate(tracks, 2024, 5, 21);
        await(() -> "当天没有定位记录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getOverlays().isEmpty());
    }

    /** A day with a single point shows that point rather than "no records". */
    @Test
    public void dayWithOnePointShowsIt() throws Exception {
        PingAnTongUserTable student = new Gson().fromJson("{\"cardid\":\"PAT0001\"}", PingAnTongUserTable.class);
        TracksActivity tracks = open(TracksActivity.class, new Intent(app, TracksActivity.class).putExtra("student", student));
        MapView map = tracks.findViewById(R.id.mapView);
        pickDate(tracks, 2024, 5, 22);
        // Waits for either a marker overlay or the no-records toast, so a wrong outcome ends the
        // wait at once and assertNotNull reports it.
        await(() -> markers(map) != null || "当天没有定位记录".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(markers(map));
        assertEquals(Arrays.asList("08:00:00"), times(map));
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes child views, so position counts from the first visible row, not from
        // the adapter.
        return laidOut(list).getChildAt(position);
    }

    /** Lets time pass on the main thread, in small steps so that what each step posts runs too. */
    private static void passes(long ms) {
        // Idles in 100 ms steps: 1000 ms runs 10 steps, and a value that is not a multiple of 100
        // rounds up, e.g. 150 ms gives two steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void offlineCityDownloadPauseResumeAndCityMap() throws Exception {
        OfflineMap offline = open(OfflineMap.class, null);
        ViewPager pager = offline.findViewById(R.id.offline_Pager);
        // The two radio buttons switch the pager: downloads is page 1 and cities is page 0.
        offline.findViewById(R.id.down_list).performClick();
        assertEquals(1, pager.getCurrentItem());
        offline.findViewById(R.id.city_list).performClick();
        assertEquals(0, pager.getCurrentItem());

        ExpandableListView cities = offline.findViewById(R.id.allcitylist);
        assertEquals("北京市", text(row(cities, 0), android.R.id.text1));
        // Clicking the first city starts its download and moves to the downloads page with its
        // radio button checked.
        cities.performItemClick(row(cities, 0), 0, 0);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) offline.findViewById(R.id.down_list)).isChecked());
        ListView downloads = offline.findViewById(R.id.download_city_listv);
        // One second of main-thread time brings the row to 20 percent. After a pause, a further
        // second leaves it at 20; after resuming, five seconds complete it.
        passes(1000);
        assertEquals("下载中 20%", text(row(downloads, 0), R.id.offline_progress));

        row(downloads, 0).findViewById(R.id.offline_action).performClick(); // pause
        passes(1000);
        assertEquals("已暂停 20%", text(row(downloads, 0), R.id.offline_progress));
        row(downloads, 0).findViewById(R.id.offline_action).performClick(); // resume
        passes(5000);
        assertEquals("已下载", text(row(downloads, 0), R.id.offline_progress));

        // The show button on the finished row opens the city map, titled with the city and centred
        // on its point.
        row(downloads, 0).findViewById(R.id.offline_show).performClick();
        Intent show = shadowOf(offline).getNextStartedActivity();
        assertEquals(OfflineMapShow.class.getName(), show.getComponent().getClassName());
        OfflineMapShow city = open(OfflineMapShow.class, show);
        assertEquals("北京市", text(city.getWindow().getDecorView(), R.id.title));
        same(new GeoPoint(39915000, 116404000), ((MapView) city.findViewById(R.id.mapView)).getMapCenter());
    }
}
