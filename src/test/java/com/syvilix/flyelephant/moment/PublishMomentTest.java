/*
 * Drives moment publishing end to end: photos ticked in the library photo picker, pictures and
 * videos from the camera screen, the editor's checks and upload failures. It then reads what
 * reached the server's moments array and its image store. Activities are built from the intents
 * the app starts, fetched by start, and every controller is kept in started so @After destroys it;
 * reload destroys a finished editor early and drops it from that list. The Sent shadow copies each
 * started intent through a Parcel. Camera captures are faked by handing stub results to the
 * CameraView's private callbacks through reflection.
 */
package com.syvilix.flyelephant.moment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.main.camera.CameraActivity;
import com.syvilix.flyelephant.main.camera.PicturePreviewActivity;
import com.syvilix.flyelephant.main.camera.VideoPreviewActivity;
import com.syvilix.flyelephant.main.camera.VideoPreviewActivity2;
import com.syvilix.flyelephant.scholl.SchollFragment;
import com.syvilix.flyelephant.weight.LoadingDialog;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

@Config(shadows = PublishMomentTest.Sent.class)
public class PublishMomentTest extends AppTest {
    /**
     * Unique per instance. It goes into gallery file names and moment contents, so moment() and
     * the picked files match this test only.
     */
    private final String tag = "P" + System.nanoTime();
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts activities with a parcelled copy of the intent as the system does, so later changes to its extras don't reach it. */
    @Implements(Instrumentation.class)
    public static class Sent extends ShadowInstrumentation {
        @Implementation
        protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder thread, IBinder token, Activity target,
                                                                   Intent intent, int requestCode, Bundle options) {
            // Writes the intent into a fresh Parcel and rewinds to position 0 before reading;
            // without the rewind, createFromParcel would start at the end of the written data.
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return super.execStartActivity(who, thread, token, target, Intent.CREATOR.createFromParcel(p), requestCode, options);
        }
    }

    @After
    public void destroy() {
        for (ActivityController<?> c : started) c.destroy();
    }

    @Test
    public void publishPhotoMoment() throws Exception {
        SchollFragment feed = feed();
        // Ticks three gallery pictures. Clicking the remove view, child 1 of the second cell,
        // leaves two.
        EditMomentActivity editor = pick(feed, 3);
        ViewGroup grid = editor.findViewById(R.id.snpl_moment_add_photos);
        click(cell(grid, 1).getChildAt(1));
        assertEquals(2, editor.getPhotos().size());
        add(editor.getWindow().getDecorView(), R.id.li_take);
        CameraActivity camera = start(CameraActivity.class);
        // A 300 ms press is shorter than the hold record uses, so it is expected to take a picture
        // rather than record.
        touch(camera, MotionEvent.ACTION_DOWN);
        idleFor(300);
        touch(camera, MotionEvent.ACTION_UP);
        // An 8x8 bitmap encoded as JPEG is the capture. The stub's public data, format and size
        // fields are set as a taken picture would carry them.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Object result = stub("com.otaliastudios.cameraview.PictureResult$Stub", "data", jpeg.toByteArray());
        set(result, "format", PictureFormat.JPEG);
        set(result, "size", new Size(8, 8));
        dispatch(camera, "dispatchOnPictureTaken", result);
        PicturePreviewActivity preview = start(PicturePreviewActivity.class);
        waitFor(() -> preview.getBitmap() != null);
        // Confirming the preview is expected to finish the camera and add the picture as the third
        // photo, whose cell shows the × remove mark.
        click(preview.findViewById(R.id.iv_done));
        assertTrue(camera.isFinishing());
        assertEquals(3, editor.getPhotos().size());
        assertEquals("×", ((TextView) cell(grid, 2).getChildAt(1)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_content)).setText("照片" + tag);
        // Picks item 1 of the receiver list; the stored moment is expected to carry auditId 12.
        publish(editor, 1);
        waitForToast("发布成功");
        JsonObject m = moment("照片" + tag);
        assertEquals(12, m.get("auditId").getAsInt());
        // Compares uploads as a multiset. Each local photo is Base64-encoded, each stored picture
        // must remove one equal string, and none may be left over. Strings are used because byte
        // arrays compare by identity in List.remove.
        List<String> sent = new ArrayList<>();
        for (String p : editor.getPhotos()) sent.add(Base64.getEncoder().encodeToString(Files.readAllBytes(new File(p).toPath())));
        for (JsonElement url : m.getAsJsonArray("pictures")) assertTrue(sent.remove(Base64.getEncoder().encodeToString(stored(url.getAsString()))));
        assertTrue(sent.isEmpty());
        View row = reload(feed, editor, "照片" + tag);
        // The new feed row's first grid row holds all three photos.
        assertEquals(3, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.npl_item_moment_photos)).getChildAt(0)).getChildCount());
    }

    @Test
    public void publishVideoMoment() throws Exception {
        SchollFragment feed = feed();
        // Starting from the feed's take item, the recording opens the editor in video mode.
        add(feed.getView(), R.id.li_take);
        record(start(CameraActivity.class), 300 * 1024);
        EditMomentActivity editor = start(EditMomentActivity.class);
        View card = editor.findViewById(R.id.cardVideo);
        assertEquals(View.VISIBLE, card.getVisibility());
        waitFor(() -> ((ImageView) editor.findViewById(R.id.iv_video)).getDrawable() != null);
        // Deleting in the video preview hides the card and clears the video path to an empty
        // string.
        click(editor.findViewById(R.id.re_video));
        click(start(VideoPreviewActivity2.class).findViewById(R.id.iv_delete));
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("", editor.getVideoPath());
        add(editor.getWindow().getDecorView(), R.id.li_take);
        // A second recording 7 bytes longer. Its Random seed differs, so its content differs from
        // the first, and the stored video must match this one.
        byte[] video = record(start(CameraActivity.class), 300 * 1024 + 7);
        assertEquals(View.VISIBLE, card.getVisibility());
        ((EditText) editor.findViewById(R.id.et_content)).setText("视频" + tag);
        publish(editor, 0);
        waitForToast("发布成功");
        JsonObject m = moment("视频" + tag);
        // A video moment is stored with type 1.
        assertEquals(1, m.get("type").getAsInt());
        assertArrayEquals(video, stored(m.get("videoUrl").getAsString()));
        // The uploaded cover is the jpg the editor wrote for video.mp4 in its pictures directory.
        assertArrayEquals(Files.readAllBytes(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "thumb_video.mp4.jpg").toPath()), stored(m.get("thumbnail").getAsString()));
        View row = reload(feed, editor, "视频" + tag);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_re_video).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.npl_item_moment_photos).getVisibility());
    }

    /** The picker stops at 15, the editor refuses more than 9; deleting every photo leaves a text-only moment. */
    @Test
    public void editorLimitsAndTextOnly() throws Exception {
        // Sixteen ticks leave 15 photos, so the picker keeps at most 15.
        EditMomentActivity editor = pick(feed(), 16);
        assertEquals(15, editor.getPhotos().size());
        ((EditText) editor.findViewById(R.id.et_content)).setText("文字" + tag);
        publish(editor, 0);
        waitForToast("最多只能发布15张照片");
        ViewGroup grid = editor.findViewById(R.id.snpl_moment_add_photos);
        click(cell(grid, 0));
        // Tapping the first cell starts a preview. Handing back a result with the first two photos
        // replaces the editor's list with exactly those.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        ArrayList<String> kept = new ArrayList<>(editor.getPhotos().subList(0, 2));
        shadowOf(editor).receiveResult(preview, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", kept));
        assertEquals(kept, editor.getPhotos());
        while (!editor.getPhotos().isEmpty()) click(cell(grid, 0).getChildAt(1));
        publish(editor, 0);
        waitForToast("发布成功");
        JsonObject m = moment("文字" + tag);
        // With no photos and no video, the stored type is -1 and pictures is empty.
        assertEquals(-1, m.get("type").getAsInt());
        assertEquals(0, m.getAsJsonArray("pictures").size());
    }

    /** Empty text is refused only after the uploads, and the loading dialog goes; a store that refuses uploads stops photo and video moments. */
    @Test
    public void emptyTextAndRefusedUploads() throws Exception {
        EditMomentActivity editor = pick(feed(), 2);
        // Publishing with no text still runs the two photo uploads first. The toast comes after
        // them, and the loading dialog shown meanwhile must be dismissed.
        publish(editor, 0);
        waitForToast("内容不能为空");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        synchronized (server) {
            // An empty sts object in the server state is what makes uploads refused here; it stays
            // for the rest of the test.
            server.state().add("sts", new JsonObject());
        }
        ((EditText) editor.findViewById(R.id.et_content)).setText("拒绝" + tag);
        publish(editor, 0);
        // The toast counts both failed photos.
        waitForToast("您有2张照片上传失败了，重新发布一下吧");
        File file = new File(editor.getFilesDir(), "video.mp4");
        Files.write(file.toPath(), new byte[1000]);
        // A frame is registered so the editor can make a cover, leaving the video upload as the
        // failing step.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Opens the editor in video mode on that file without going through the camera.
        ActivityController<EditMomentActivity> c = Robolectric.buildActivity(EditMomentActivity.class,
                new Intent().putExtra("type", 1).putExtra("videoPath", file.getPath())).setup();
        started.add(c);
        ((EditText) c.get().findViewById(R.id.et_content)).setText("拒绝" + tag);
        publish(c.get(), 0);
        waitForToast("视频上传失败了，重新发布一下吧");
        // Neither refused attempt stored a moment with that content.
        assertNull(moment("拒绝" + tag));
    }

    /** A video whose first frame can't be read is published without a cover. */
    @Test
    public void videoWithoutAFrameGoesWithoutCover() throws Exception {
        // Only logs in and opens the main screen; the editor is then built straight from an
        // intent.
        feed();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "noframe.mp4");
        // Unlike record, this adds no frame for the file.
        Files.write(file.toPath(), new byte[1000]);
        ActivityController<EditMomentActivity> c = Robolectric.buildActivity(EditMomentActivity.class,
                new Intent().putExtra("type", 1).putExtra("videoPath", file.getPath())).setup();
        started.add(c);
        ((EditText) c.get().findViewById(R.id.et_content)).setText("无封面" + tag);
        publish(c.get(), 0);
        waitForToast("发布成功");
        // The moment is still stored, with an empty thumbnail string.
        assertEquals("", moment("无封面" + tag).get("thumbnail").getAsString());
    }

    /**
     * Returns the first SchollFragment among the main screen's fragments; get() throws if there is
     * none.
     */
    private SchollFragment feed() {
        MainActivity main = startLoggedIn();
        return (SchollFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof SchollFragment).findFirst().get();
    }

    /** Puts n pictures in the gallery, ticks them all in the feed's album path and returns the editor it opens. */
    private EditMomentActivity pick(SchollFragment feed, int n) throws Exception {
        // Each PNG is 4 wide and 4+i high, so every file has distinct bytes.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, tag + i + ".png"))) {
                Bitmap.createBitmap(4, 4 + i, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        add(feed.getView(), R.id.li_select);
        // The feed's album item starts the picker; its intent is taken and the picker is built
        // from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, intent).setup().get();
        // The picker's content root holds the confirm view at child 0 and the photo ListView at
        // child 1. Each of the first n items is clicked, then confirm.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < n; i++) ((ListView) root.getChildAt(1)).performItemClick(null, i, i);
        click(root.getChildAt(0));
        // The picker's result is handed back to the feed's activity by hand, which then starts the
        // editor.
        shadowOf(feed.getActivity()).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return start(EditMomentActivity.class);
    }

    /** tvadd, then an item of the AddPhotoDialog, with the permissions granted. */
    private static void add(View root, int item) {
        // Grants read, write and camera so the dialog items open their screens without permission
        // requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        click(root.findViewById(R.id.tvadd));
        click(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /** Holds the shutter past the 800 ms start, releases it, lets the camera hand back an n-byte recording, then done. */
    private byte[] record(CameraActivity camera, int n) throws Exception {
        touch(camera, MotionEvent.ACTION_DOWN);
        idleFor(1500);
        touch(camera, MotionEvent.ACTION_UP);
        File file = new File(camera.getFilesDir(), "video.mp4");
        byte[] bytes = new byte[n];
        // Random is seeded with n, so the same size always yields the same bytes; the returned
        // array is what the server must store.
        new Random(n).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        // A frame is registered so a cover can be taken from the file.
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        dispatch(camera, "dispatchOnVideoTaken", stub("com.otaliastudios.cameraview.VideoResult$Stub", "file", file));
        click(start(VideoPreviewActivity.class).findViewById(R.id.iv_done));
        assertTrue(camera.isFinishing());
        return bytes;
    }

    private static void touch(Activity camera, int action) {
        long t = SystemClock.uptimeMillis();
        // Touches the record view at (50, 50), then idles the main looper so whatever the touch
        // posts runs before the next step.
        camera.findViewById(R.id.re_record).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a capture to the camera's listeners the way the library does when it ends. */
    private static void dispatch(CameraActivity camera, String name, Object result) throws Exception {
        // mCameraCallbacks is a private field of CameraView. The named method is looked up with
        // the result's exact class as its parameter type, and the main looper is idled afterwards
        // so work posted to the main thread runs.
        Field f = CameraView.class.getDeclaredField("mCameraCallbacks");
        f.setAccessible(true);
        Object callbacks = f.get(camera.findViewById(R.id.camera));
        Method m = callbacks.getClass().getMethod(name, result.getClass());
        m.setAccessible(true);
        m.invoke(callbacks, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object stub(String type, String field, Object value) throws Exception {
        // The stub types are built through their declared no-arg constructor, made accessible, and
        // then one public field is set.
        Constructor<?> c = Class.forName(type).getDeclaredConstructor();
        c.setAccessible(true);
        Object stub = c.newInstance();
        set(stub, field, value);
        return stub;
    }

    private static void set(Object o, String field, Object value) throws Exception {
        // getField finds public fields only, whether declared or inherited.
        o.getClass().getField(field).set(o, value);
    }

    private <T extends Activity> T start(Class<T> type) {
        // A one-element array, because the lambda can't assign a local. The wait ends at the first
        // started intent, which must be for the expected class; the controller is recorded for
        // @After.
        Intent[] s = new Intent[1];
        waitFor(() -> (s[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), s[0].getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, s[0]).setup();
        started.add(c);
        return c.get();
    }

    private static ViewGroup cell(ViewGroup grid, int i) {
        // Cells lie in rows of three, so i = 4 is row 1, column 1.
        return (ViewGroup) ((ViewGroup) grid.getChildAt(i / 3)).getChildAt(i % 3);
    }

    private static void publish(Activity editor, int teacher) {
        // The right title button opens a popup of receivers. Picking position teacher submits, and
        // idling runs what the click posts.
        click(editor.findViewById(R.id.tv_right));
        ListView names = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        names.performItemClick(null, teacher, teacher);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Destroys the finished editor as the system would, then waits for the feed's first row to be the new moment. */
    private View reload(SchollFragment feed, Activity editor, String content) {
        assertTrue(editor.isFinishing());
        // destroy returns its controller, which is never null, so the editor's controller is both
        // destroyed and dropped; @After won't destroy it a second time.
        started.removeIf(c -> c.get() == editor && c.destroy() != null);
        RecyclerView rows = feed.getView().findViewById(R.id.recycler);
        // Waits until the feed's first row shows the new content, which it does only after
        // reloading.
        waitFor(() -> rows.getChildCount() > 0 && content.equals(text(rows.getChildAt(0), R.id.tv_item_moment_content)));
        return rows.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static byte[] stored(String url) {
        // The object key is the url's last path segment in the fly-elephant-img bucket; a missing
        // object fails with the url as the message.
        byte[] b = server.object("fly-elephant-img", url.substring(url.lastIndexOf('/') + 1));
        assertNotNull(url, b);
        return b;
    }

    private static JsonObject moment(String content) {
        // Scanned under the server's lock. It returns null when no moment has that content, which
        // emptyTextAndRefusedUploads relies on.
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("moments")) {
                if (e.getAsJsonObject().get("content").getAsString().equals(content)) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
