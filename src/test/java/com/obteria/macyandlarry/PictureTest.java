/*
 * Checks the picture features under Robolectric with native graphics, so bitmaps are really
 * encoded and decoded. It covers the image pager and saving its shown image under storage
 * permission, paged resource pictures and GIFs, and the camera screen's result codes. It also
 * covers choosing a photo or video through PicChooseManager, the PictureUtil conversions, and the
 * edit hand-off that reports back through a callback. A content provider registered under the
 * media store authority answers queries and records inserts. Permissions are granted on the
 * application shadow, and tests that need a user sign in against the rule's server.
 */
package com.obteria.macyandlarry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.TextView;

import com.obteria.macyandlarry.activity.ImageViewPagerActivity;
import com.obteria.macyandlarry.activity.messages.GalleryActivity;
import com.obteria.macyandlarry.activity.messages.GifActivity;
import com.obteria.macyandlarry.activity.messages.SmallVideoActivity;
import com.obteria.macyandlarry.config.AppConfig;
import com.obteria.macyandlarry.entity.ImageDetailEntity;
import com.obteria.macyandlarry.entity.ResDescription;
import com.obteria.macyandlarry.entity.VcomResourse;
import com.obteria.macyandlarry.util.PicChooseManager;
import com.obteria.macyandlarry.util.PictureUtil;
import com.obteria.macyandlarry.widget.PicChooseListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.alnerix.callback.ResultCallback;
import me.alnerix.imaging.DispatchActivity;
import me.alnerix.imaging.IMGEditActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest {

    @Rule
    public TestSupport.Server rule = new TestSupport.Server();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store: a picked content Uri is the file /sdcard/DCIM/<last segment>; inserts are kept. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives each test and each registration of the provider; tests clear it
         * right after setupContentProvider.
         */
        static final List<ContentValues> inserted = new ArrayList<>();

        public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and sort and always returns one row whose DATA column is a
         * path, e.g. a Uri ending in IMG_1.JPG resolves to /sdcard/DCIM/IMG_1.JPG.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment()});
            return cursor;
        }

        /** scan_file: a file handed to another app (the camera's output) is given a content Uri. */
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            // Whatever the method, arg is taken as a file path and only its name is kept; the
            // reply is the images content Uri ending in that name.
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(arg).getName()));
            return out;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Returns the table Uri with the running count appended, so the first insert after a
            // clear gets /1 and the second gets /2.
            inserted.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
        }

        public String getType(Uri uri) { return "image/jpeg"; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] jpeg(int width, int height) {
        // A solid red frame encoded as JPEG at quality 90; the tests use it for its size only.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Files go under the cache dir; the parent is created so that names with a subfolder also
        // work.
        File file = new File(app.getCacheDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static ImageDetailEntity image(String url) {
        ImageDetailEntity entity = new ImageDetailEntity();
        entity.url = url;
        return entity;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void imagesAreSwipedAndTheShownOneSavedOnlyWithStoragePermission() throws Exception {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // The provider is registered fresh and its shared insert list emptied, so the single
        // insert counted later belongs to this save.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.inserted.clear();
        // Three sources: a base64 string with PictureUtil's prefix, a local file, and a path under
        // /cache. The pager titles itself by position out of the count.
        String base64 = PictureUtil.BASE64_PREFIX + Base64.encodeToString(jpeg(160, 120), Base64.NO_WRAP);
        ArrayList<ImageDetailEntity> images = new ArrayList<>(Arrays.asList(image(base64),
                image(write("local.jpg", jpeg(40, 30)).getPath()), image("/cache/remote.jpg")));
        Intent intent = new Intent(app, ImageViewPagerActivity.class).putExtra("image_data", images);
        ImageViewPagerActivity a = Robolectric.buildActivity(ImageViewPagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("1/3", title(a));

        // Without the permission, the click opens a permission request. The result is fed by hand
        // to the fragment RxPermissions adds, as a denial, which brings the refusal toast.
        a.findViewById(R.id.iv_savetolocal).performClick();
        ShadowLooper.idleMainLooper();
        a.getFragmentManager().findFragmentByTag("RxPermissionsFragment").onRequestPermissionsResult(42,
                new String[0], new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_store_refuse_for_send), ShadowToast.getTextOfLatestToast());
        // Files already in the folder are counted first, since it may hold earlier saves; one save
        // must add exactly one.
        File saved = new File(AppConfig.basePath + "/unxin/resources/");
        int before = saved.exists() ? saved.list().length : 0;

        // Once the permission is granted, the second click saves without a request: it writes one
        // file, toasts its path and inserts one row into the media store.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.iv_savetolocal).performClick();
        assertEquals(before + 1, saved.list().length);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("图片已成功保存至:"));
        assertEquals(1, MediaProvider.inserted.size());

        ((ViewPager) a.findViewById(R.id.jazzy_pager)).setCurrentItem(2);
        // Moving to index 2 retitles the pager as 3/3, because positions are shown from 1.
        assertEquals("3/3", title(a));
    }

    @Test
    public void resourcePicturesAndGifsArePagedWithAWarningWhenThereAreNone() {
        // The same entry twice makes a list of two, and each screen's pager must page both.
        VcomResourse one = new VcomResourse();
        one.url = rule.server.url() + "/files/lesson1.mp3"; // a served file the pages download (no GIF: Robolectric decodes no Movie)
        ResDescription resources = new ResDescription();
        resources.res_list = Arrays.asList(one, one);
        ((UxinApplication) app).getGlobData().put("resourses", resources);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(2, ((ViewPager) gallery.findViewById(R.id.pic_pager)).getAdapter().getCount());
        GifActivity gifs = Robolectric.buildActivity(GifActivity.class).setup().get();
        assertEquals(2, ((ViewPager) gifs.findViewById(R.id.view_pager)).getAdapter().getCount());
        ((UxinApplication) app).getGlobData().remove("resourses");
        // With the resource key gone from the global data, opening the GIF screen brings the
        // no-resource warning.
        Robolectric.buildActivity(GifActivity.class).setup();
        assertEquals(app.getString(R.string.warning_no_resource), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCameraAnswersAPhotoClosesWithoutAResultAndReportsAnError() throws Exception {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        // A click on the view tagged capture ends the screen with result code 101 and a picPath
        // extra whose file name matches the pattern below.
        Intent photoOnly = new Intent(app, SmallVideoActivity.class).putExtra("mode", 257);
        SmallVideoActivity camera = Robolectric.buildActivity(SmallVideoActivity.class, photoOnly).setup().get();
        camera.findViewById(R.id.j_camera_view).findViewWithTag("capture").performClick();
        assertEquals(101, shadowOf(camera).getResultCode());
        File photo = new File(shadowOf(camera).getResultIntent().getStringExtra("picPath"));
        assertTrue(photo.getName(), photo.getName().matches("picture_\\d+_10001\\..*"));

        // With no extras, the close control finishes the screen with RESULT_CANCELED.
        SmallVideoActivity closed = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
        closed.findViewById(R.id.j_camera_view).findViewWithTag("close").performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());

        // ROOT_PATH is static. It is pointed at a one-byte regular file, so no folder can be made
        // under it, and a long press on capture then ends with 103. The finally block restores it
        // so later tests see the real root.
        String root = AppConfig.ROOT_PATH;
        AppConfig.ROOT_PATH = write("not-a-folder", new byte[1]).getPath();
        try {
            SmallVideoActivity failing = Robolectric.buildActivity(SmallVideoActivity.class).setup().get();
            failing.findViewById(R.id.j_camera_view).findViewWithTag("capture").performLongClick();
            assertEquals(103, shadowOf(failing).getResultCode());
        } finally {
            AppConfig.ROOT_PATH = root;
        }
    }

    @Test
    public void aPhotoOrVideoChosenWithPermissionReachesTheListenerAndOtherFilesAreRefused() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.inserted.clear();
        // All three permissions are granted up front, so each dialog button goes straight to its
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> chosen = new ArrayList<>();
        // The listener records each path and each cancel in order, so the final list checks the
        // whole sequence.
        PicChooseManager manager = new PicChooseManager(host, new PicChooseListener() {
            public void onPicChosen(String path) { chosen.add(path); }
            public void onPicCancel() { chosen.add("cancel"); }
        });
        manager.showSelectDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pic_albums).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // An image Uri resolves through the provider to its DCIM path and reaches the listener. A
        // .txt Uri is refused with the failure toast and arrives as a cancel, the second entry.
        manager.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/IMG_1.JPG")));
        manager.onActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/notes.txt")));
        assertEquals(app.getString(R.string.tips_upload_photo_failure), ShadowToast.getTextOfLatestToast());

        manager.showSelectDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pic_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera answers with no data, so the path comes from the manager's own output file, a
        // .jpg under the photo folder. The last media store insert carries that same path.
        // chosen.get(2) is the photo because the first two entries are already filled.
        manager.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        String photo = chosen.get(2);
        assertTrue(photo, photo.endsWith(".jpg") && photo.contains(AppConfig.PHOTO_DIR));
        assertEquals(photo, MediaProvider.inserted.get(MediaProvider.inserted.size() - 1)
                .getAsString(MediaStore.MediaColumns.DATA));

        manager.showSelectDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pic_video).performClick();
        ShadowActivity.IntentForResult video = shadowOf(host).getNextStartedActivityForResult();
        // A video Uri resolves the same way as an image; the canceled result adds the last cancel.
        manager.onActivityResult(video.requestCode, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/clip.mp4")));
        manager.onActivityResult(video.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("/sdcard/DCIM/IMG_1.JPG", "cancel", photo, "/sdcard/DCIM/clip.mp4", "cancel"),
                chosen);
    }

    @Test
    public void picturesComeFromBase64AreThumbnailedTurnedByExifAndCompressed() throws Exception {
        TestSupport.signIn(rule.server, "teacher01", "teacher123");
        byte[] jpg = jpeg(800, 600);
        String base64 = PictureUtil.BASE64_PREFIX + Base64.encodeToString(jpg, Base64.NO_WRAP);
        // An 800 by 600 JPEG decodes from base64 to a bitmap 100 wide, while base64ToFile writes
        // the original bytes back exactly.
        Bitmap sampled = PictureUtil.base64ToBitmap(base64);
        assertEquals(100, sampled.getWidth());
        File copy = new File(app.getCacheDir(), "copy.jpg");
        assertTrue(PictureUtil.base64ToFile(base64, copy.getPath()));
        assertArrayEquals(jpg, Files.readAllBytes(copy.toPath()));

        File photo = write("photo.jpg", jpg);
        // Writing ROTATE_90 into the EXIF makes readPictureDegree return 90. getSmallBitmap with
        // 200 by 200 then gives 150 wide by 200 tall, which is the picture at 200 by 150 turned a
        // quarter.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, PictureUtil.readPictureDegree(photo.getPath()));
        Bitmap turned = PictureUtil.getSmallBitmap(photo.getPath(), 200, 200);
        assertEquals(150, turned.getWidth());
        assertEquals(200, turned.getHeight());
        // The thumbnail is taller than wide and at most 200 high, so the EXIF turn is applied to
        // it too; only its bounds are decoded.
        File thumb = PictureUtil.getThumbnail(photo.getPath());
        assertTrue(thumb.getPath(), thumb.getName().startsWith("thumbnail_10001_") && thumb.getPath().contains("/unxin/images/thumbnail/"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new java.io.FileInputStream(thumb), null, bounds);
        assertTrue(bounds.outHeight > bounds.outWidth && bounds.outHeight <= 200);

        // A gradient with a varying blue term gives the JPEG detail to lose, so quality 20 must
        // change pixels while the width stays 400.
        Bitmap big = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                big.setPixel(x, y, Color.rgb(x * 255 / 400, y * 255 / 400, (x * y) % 256));
            }
        }
        Bitmap compressed = PictureUtil.compressBitmap(big, 20);
        assertEquals(400, compressed.getWidth());
        assertFalse(big.sameAs(compressed));
    }

    @Test
    public void anEditedImageIsSavedToTheGivenPathAndACancelReportsItsCode() throws Exception {
        // Three runs share one callback, so results fill in order: the saved File, then the cancel
        // message, then the File again after the recreation.
        Uri image = Uri.fromFile(write("edit.jpg", jpeg(64, 48)));
        File out = new File(app.getCacheDir(), "edited/out.jpg");
        List<Object> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            public void onSuccess(File file) { results.add(file); }
            public void onFailure(String message) { results.add(message); }
        };
        // With a save path, the done button writes the edited image there; a width of 64 shows the
        // whole picture was kept.
        DispatchActivity.startWithSavePath(app, image, out, callback);
        edit(R.id.btn_img_edit_done, image, out.getAbsolutePath(), false);
        assertEquals(Arrays.asList(out), results);
        assertEquals(64, BitmapFactory.decodeStream(new java.io.FileInputStream(out)).getWidth());

        // Without a save path, the cancel button reports failure with the message "0".
        DispatchActivity.start(app, image, callback);
        edit(R.id.btn_img_edit_cancel, image, null, false);
        assertEquals("0", results.get(1));

        // turned while editing: no second editor opens and the edit still reaches the caller
        DispatchActivity.startWithSavePath(app, image, out, callback);
        edit(R.id.btn_img_edit_done, image, out.getAbsolutePath(), true);
        assertEquals(out, results.get(2));
    }

    /** The hand-off opens the edit screen with the image and save path; the button's result goes back to it. */
    private void edit(int button, Uri image, String savePath, boolean turned) {
        Intent start;
        // The app shadow's queue may hold other started activities, so entries are taken until one
        // names DispatchActivity.
        do {
            start = shadowOf(app).getNextStartedActivity();
        } while (!DispatchActivity.class.getName().equals(start.getComponent().getClassName()));
        ActivityController<DispatchActivity> dispatch = Robolectric.buildActivity(DispatchActivity.class, start).setup();
        // The hand-off starts the editor for a result, with the image Uri and, when one was given,
        // the save path as extras.
        ShadowActivity.IntentForResult edit = shadowOf(dispatch.get()).getNextStartedActivityForResult();
        assertEquals(image, edit.intent.getParcelableExtra("IMAGE_URI"));
        if (savePath != null) {
            assertEquals(savePath, edit.intent.getStringExtra("IMAGE_SAVE_PATH"));
        }
        if (turned) {
            // recreate rebuilds the hand-off as a configuration change would; dispatch.get() then
            // returns the new instance.
            dispatch.recreate();
            // the latest screen started is still the hand-off, not a second editor
            assertEquals(DispatchActivity.class.getName(),
                    shadowOf(dispatch.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        }
        // The editor is built from the intent it was started with and its button is clicked. Its
        // code and intent are then delivered to the hand-off by hand, because Robolectric passes
        // no result between activities, and the hand-off must finish on that result.
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, edit.intent).setup().get();
        editor.findViewById(button).performClick();
        shadowOf(dispatch.get()).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue(dispatch.get().isFinishing());
        // Takes the hand-off through pause, stop and destroy so it is torn down before the next
        // run.
        dispatch.pause().stop().destroy();
    }
}
