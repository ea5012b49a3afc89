/*
 * Exercises AddImageFragment inside a FragmentActivity host that records the upload callbacks. A
 * fake MediaStore provider returns the paths a test lists, and ImageIO writes test images into a
 * fresh cache folder for each test. Tests walk the pick flow through the real picker and preview
 * activities and hand each result back with receiveResult. They then cover compression and upload
 * against the test server, UploadHelper runs, recreation of the picker and the crop screen, and
 * the grid adapter and the GIF download. Dialog entries are found by their shown text with a
 * recursive search, and each click idles the main looper before the next check; background work is
 * awaited through TestSupport.await on a condition.
 */
package com.lanrivik.library.views.pickimage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanrivik.hdao.TestSupport;
import com.lanrivik.hdao.activity.SendPostActivity;
import com.lanrivik.hdao.base.CommonConfig;
import com.lanrivik.hdao.model.SendPostModel;
import com.lanrivik.library.R;
import com.lanrivik.library.utils.SDCardUtils;
import com.orhanobut.hawk.Hawk;
import com.soundcloud.android.crop.Crop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** AddImageFragment picks pictures (album, camera, GIF URL, preview/delete), compresses them and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class AddImageFragmentTest {

    /** Hosts the fragment by its Callback, as SendPostActivity would for a licensed user. */
    public static class Host extends FragmentActivity implements AddImageFragment.Callback {
        /**
         * Holds the answer list passed to onUploadSuccessful; tests set it to null before a run,
         * so a new success can be told from the last one.
         */
        Object uploaded;
        /**
         * Set by onUploadFail and cleared by hand, because a later run may fail again.
         */
        boolean failed;

        @Override public void onImageSize(int viewId, int size) { }
        @Override public void onUploadSuccessful(int viewId, Object result) { uploaded = result; }
        @Override public void onUploadFail(int viewId) { failed = true; }
    }

    /** The device's media store, holding the images a test puts in it. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so tests reach its rows through
         * the class; the list outlives each test and is cleared before use.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * MatrixCursor.addRow needs one value for each requested column, so the rows fit queries
         * that ask for a single column, which get each listed path; the URI, selection and order
         * are ignored.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private Host host;
    private AddImageFragment fragment;
    private File dir;

    @Before
    public void setUp() {
        TestSupport.server();
        // Deleting the stored flag makes the album hint appear again, as on a first open.
        Hawk.delete(AddImageFragment.SP_KEY_IS_FIRST_OPEN_ALBUM);
        // Registering under MediaStore.AUTHORITY sends the picker's media queries to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // nanoTime gives each test its own folder, so same-named images from other tests cannot
        // collide.
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pics" + System.nanoTime());
        dir.mkdirs();
        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new AddImageFragment();
        // commitNow attaches the fragment synchronously, so its view and grid exist when each test
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, AddImageFragment.FRAGMENT_TAG).commitNow();
    }

    @Test
    public void sendPostOffersNoPicturesWhileTheLicenceCheckRefuses() {
        CommonConfig.skipToSendPostDetail(host, new SendPostModel(4, "综合版", false));
        // The intent that skipToSendPostDetail starts is taken from the host's shadow and used to
        // build SendPostActivity.
        SendPostActivity send = Robolectric.buildActivity(SendPostActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView tips = send.findViewById(com.lanrivik.hdao.R.id.tv_tips);
        // The tips view becomes visible once the licence check answers; by then the fragment must
        // not have been added.
        TestSupport.await("the licence answer", () -> tips.getVisibility() == View.VISIBLE);
        assertTrue(tips.getText().toString().startsWith("图库未解锁"));
        assertNull(send.getSupportFragmentManager().findFragmentByTag(AddImageFragment.FRAGMENT_TAG));
    }

    @Test
    public void picksFromAlbumCameraAndGifUrlAndDeletesInPreview() throws Exception {
        // Writes blank images of the given sizes, with the format taken from each extension.
        String a = image("a.jpg", 60, 40), b = image("b.png", 30, 30);
        Media.paths.clear();
        Media.paths.addAll(Arrays.asList(a, b));
        // Album: the hint asks once; allowing remembers it and opens the picker for the free slots.
        tapCell(0);
        click("从相册选择");
        // The flag is read back with a default of true, so the assertion passes only if allowing
        // the hint actually stored false.
        click("允许");
        assertFalse(Hawk.get(AddImageFragment.SP_KEY_IS_FIRST_OPEN_ALBUM, true));
        Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
        // Nothing has been picked yet, so all 9 slots are free, and show_camera false keeps the
        // picker's own camera cell off.
        assertEquals(9, album.getIntExtra("max_select_count", 0));
        assertFalse(album.getBooleanExtra("show_camera", true));
        // The picker is built from the exact intent the fragment sent, so it reads the same
        // extras.
        OpenPhotoActivity picker = Robolectric.buildActivity(OpenPhotoActivity.class, album).setup().get();
        AdapterView<?> grid = (AdapterView<?>) picker.getSupportFragmentManager().findFragmentById(R.id.image_grid).getView();
        // The picker loads device images from Media in the background, so the test waits until
        // both rows are in the adapter.
        TestSupport.await("the device images", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        picker.findViewById(R.id.btn_finish).performClick();
        // Returning the picker's result intent as the answer to the original request is what
        // delivers the picks back to the fragment.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList(a, b), fragment.mDataList);
        // With two pictures in the list, the add cell sits at position 2.
        tapCell(2);
        click("从相册选择");
        Intent again = shadowOf(host).getNextStartedActivityForResult().intent;
        // The limit stays at 9, and the current picks travel as default_list.
        assertEquals(9, again.getIntExtra("max_select_count", 0));
        assertEquals(Arrays.asList(a, b), again.getSerializableExtra("default_list"));
        // The picker shows them preselected within the 9; confirming them again adds no second copy.
        OpenPhotoActivity repick = Robolectric.buildActivity(OpenPhotoActivity.class, again).setup().get();
        repick.findViewById(R.id.btn_finish).performClick();
        shadowOf(host).receiveResult(again, Activity.RESULT_OK, shadowOf(repick).getResultIntent());
        assertEquals(Arrays.asList(a, b), fragment.mDataList);

        // Camera: refused → the permission dialog; granted → the capture's file is added.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        tapCell(2);
        click("拍照");
        ShadowActivity.PermissionsRequest ask = shadowOf(host).getLastRequestedPermission();
        // Robolectric records the permission request without answering it, so the denial is
        // delivered by hand.
        host.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The permission request itself is queued as a started activity with this action; taking
        // it off the queue leaves the camera intent next for the granted attempt.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapCell(2);
        click("拍照");
        Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The data intent is null, so the fragment has to add the file it chose for the capture;
        // the file lands at index 2 under the image cache folder.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        String shot = fragment.mDataList.get(2);
        assertTrue(shot.startsWith(SDCardUtils.IMAGE_CACHE_FOLDER + "/"));

        // GIF URL: a bad address is refused; a picture's address is downloaded and added.
        gifUrl("ftp://example/not-a-picture");
        assertEquals("请输入正确的图片地址", ShadowToast.getTextOfLatestToast());
        // The list still holds a, b and the shot, so the refused address added nothing.
        assertEquals(3, fragment.getDataSize());
        gifUrl(TestSupport.server().url() + "/img/pick.png");
        // The download runs in the background, so the test waits for the size to reach 4.
        TestSupport.await("the GIF URL download", () -> fragment.getDataSize() == 4);
        String downloaded = fragment.mDataList.get(3);
        assertTrue(downloaded.endsWith(".png") && new File(downloaded).length() > 0);

        // Preview: deleting the first picture returns the rest.
        tapCell(0);
        // Tapping a filled cell opens the preview instead of the add dialog.
        Intent preview = shadowOf(host).getNextStartedActivityForResult().intent;
        // Android hands the activity a parcelled copy of the list; Robolectric would hand over the same list.
        Parcel parcel = Parcel.obtain();
        preview.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Building the preview from a parcelled copy means its deletions change only its own list,
        // and the fragment learns of them only through the returned result.
        DisplayPhotoActivity display = Robolectric.buildActivity(DisplayPhotoActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        display.findViewById(R.id.tv_titlebar_right).performClick();
        click("删除");
        // After the first of four pictures is deleted, the title shows position 1 of the 3 that
        // remain.
        assertEquals("1/3", ((TextView) display.findViewById(R.id.tv_titlebar_title)).getText().toString());
        // ll_left closes the preview and sets the result that the next line hands back.
        display.findViewById(R.id.ll_left).performClick();
        shadowOf(host).receiveResult(preview, Activity.RESULT_OK, shadowOf(display).getResultIntent());
        assertEquals(Arrays.asList(b, shot, downloaded), fragment.mDataList);
    }

    @Test
    public void compressesAndUploadsEachFileSkipsAFailedOneAndCleansTheFolder() throws Exception {
        // 2560 by 1280 has a long side above 1280, while 30 by 20 is well under it.
        String big = image("big.jpg", 2560, 1280), small = image("small.png", 30, 20);
        // This file is never written, so it yields no answer, and three files give only two
        // answers.
        String missing = new File(dir, "missing.gif").getPath();
        fragment.mDataList.addAll(Arrays.asList(big, missing, small));
        fragment.compressUpload();
        TestSupport.await("the upload", () -> host.uploaded != null);
        List<?> answers = (List<?>) host.uploaded;
        assertEquals(2, answers.size());
        // The jpg was scaled to 1280 on its long side; the png went unchanged; both are served back.
        BufferedImage scaled = ImageIO.read(new URL(link(answers.get(0))));
        assertEquals(1280, scaled.getWidth());
        assertArrayEquals(Files.readAllBytes(new File(small).toPath()), new URL(link(answers.get(1))).openStream().readAllBytes());
        // Both the compression folder and the progress dialog must be gone once the run ends.
        assertFalse(new File(SDCardUtils.IMAGE_FOLDER).exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Nothing uploaded → onUploadFail; no network → a toast and onUploadFail.
        host.uploaded = null;
        fragment.mDataList.clear();
        // With only the unwritten file, the run has nothing to upload and must fail.
        fragment.mDataList.add(missing);
        fragment.compressUpload();
        TestSupport.await("the upload failure", () -> host.failed);
        host.failed = false;
        ConnectivityManager net = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity check fail before any upload starts.
        shadowOf(net).setActiveNetworkInfo(null);
        fragment.compressUpload();
        TestSupport.await("the toast", () -> "你的网络不给力".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.failed && host.uploaded == null);
    }

    @Test
    public void anUploadAddedMidRunJoinsTheRunAndANewRunStartsWithoutOldAnswers() throws Exception {
        String x = image("x.png", 20, 30), y = image("y.png", 30, 20);
        // UploadHelper is driven directly here, without going through compressUpload.
        UploadHelper helper = new UploadHelper(host, fragment);
        helper.uploadImage(new ArrayList<>(Arrays.asList(x)));
        // The second call comes while the first run is still going, so y joins that run and one
        // callback carries both answers in call order.
        helper.uploadImage(new ArrayList<>(Arrays.asList(y)));
        TestSupport.await("the upload", () -> host.uploaded != null);
        List<?> answers = (List<?>) host.uploaded;
        assertEquals(2, answers.size());
        // Each returned link ends with a dash and the uploaded file's name, which identifies each
        // answer.
        assertTrue(link(answers.get(0)).endsWith("-x.png") && link(answers.get(1)).endsWith("-y.png"));

        // A second run that uploads nothing fails, with no answers left from the first.
        host.uploaded = null;
        // A new run with only the unwritten file must fail without reporting the earlier run's
        // answers.
        helper.uploadImage(new ArrayList<>(Arrays.asList(new File(dir, "missing.gif").getPath())));
        TestSupport.await("the upload failure", () -> host.failed);
        assertNull(host.uploaded);
    }

    @Test
    public void pickerAndCropSurviveRecreation() throws Exception {
        ActivityController<OpenPhotoActivity> picker = Robolectric.buildActivity(OpenPhotoActivity.class, new Intent()).setup();
        // recreate() goes through the save-and-restore path of a configuration change, and the
        // grid must come back with a single child.
        picker.recreate();
        assertEquals(1, ((ViewGroup) picker.get().findViewById(R.id.image_grid)).getChildCount());

        // The crop screen is open while the preview is recreated; its result replaces the picture.
        Intent preview = new Intent().putExtra("images", new ArrayList<>(Arrays.asList(image("c.jpg", 40, 40)))).putExtra("show_title", 5);
        ActivityController<DisplayPhotoActivity> display = Robolectric.buildActivity(DisplayPhotoActivity.class, preview).setup();
        // The second title-bar button starts the crop for the shown picture, so the recreation
        // that follows must keep what handling the crop result needs.
        display.get().findViewById(R.id.tv_titlebar_right_second).performClick();
        display.recreate();
        // The crop result goes straight to the recreated activity with no data, and the result
        // intent must then list the cropped file in place of c.jpg.
        display.get().onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, null);
        List<?> kept = (List<?>) shadowOf(display.get()).getResultIntent().getSerializableExtra("selected_result");
        assertTrue(kept.get(0).toString().endsWith("cropped.png"));
    }

    @Test
    public void gridCellsAndSavedUrlsWithoutExtension() throws Exception {
        String a = image("a.jpg", 20, 20), b = image("b.png", 20, 20);
        fragment.mDataList.addAll(Arrays.asList(a, b));
        AdapterView<?> grid = fragment.getView().findViewById(R.id.image_grid);
        // After the pictures, the adapter adds one null item, which is the add cell.
        assertEquals(Arrays.asList(a, b, null), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1), grid.getItemAtPosition(2)));
        // Without an item size the cells keep their layout's own size.
        View cell = new ImagePublishAdapter(host, fragment.mDataList, 9).getView(0, null, grid);
        // The expected width is 80 dp in pixels, rounded, which is 80 px at density 1.0.
        assertEquals(Math.round(80 * host.getResources().getDisplayMetrics().density), cell.findViewById(R.id.iv_image_grid).getLayoutParams().width);

        String[] saved = new String[1];
        // The address has no extension, which is the case the saved path is checked for.
        new SaveGifTask(host, result -> saved[0] = (String) result).execute(TestSupport.server().url() + "/img/pick");
        TestSupport.await("the download", () -> saved[0] != null);
        // A name without extension keeps the downloaded file, with no URL tail added to its path.
        assertTrue(new File(saved[0]).length() > 0);
        assertFalse(saved[0].endsWith("/img/pick"));
    }

    /**
     * ImageIO takes the format from the text after the first dot, so "a.jpg" is written as jpg;
     * the image is all black.
     */
    private String image(String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), name.substring(name.indexOf('.') + 1), file);
        return file.getPath();
    }

    /**
     * The click passes a null view and uses the position as the item id.
     */
    private void tapCell(int position) {
        AdapterView<?> grid = fragment.getView().findViewById(R.id.image_grid);
        grid.performItemClick(null, position, position);
    }

    private void gifUrl(String url) {
        // The cell at the data size is the add cell, which opens the source dialog.
        tapCell(fragment.getDataSize());
        click("输入GIF图片地址");
        // The URL goes into the first EditText of the latest dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText(url);
        click("确定");
    }

    /** Clicks the view showing this text in the dialog on top. */
    private static void click(String text) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text).performClick();
        // Idling runs whatever the click posted, such as a dialog or an activity start, before the
        // next assertion.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first view of the type whose text matches, or the first
     * of the type when text is null; a match on text casts to TextView, so a text is given only
     * with TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String link(Object answer) {
        // Each answer's text is JSON holding the uploaded file's URL under linkurl.
        return new JsonParser().parse(answer.toString()).getAsJsonObject().get("linkurl").getAsString();
    }
}
