/*
 * Robolectric tests with native graphics drive the user-centre tab of MainActivity and the screens
 * it opens, against the server held by AppTest. They check texts, toasts, which activity starts
 * and what the server holds afterwards. Pictures are checked by colour: centre() draws an
 * ImageView's drawable and reads its middle pixel, near() compares that pixel with an expected
 * colour, and shows() uses both to decide whether a view displays the picture at a URL. Avatar
 * tests chain openAva, pick and cropResult: pick writes a one-colour PNG into the public pictures
 * folder and passes it through the album picker, and cropResult plays the crop app that the avatar
 * screen starts next.
 */
package com.syvilix.flyelephant.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvilix.flyelephant.AppTest;
import com.syvilix.flyelephant.MyApplication;
import com.syvilix.flyelephant.R;
import com.syvilix.flyelephant.face.CollectionSuccessActivity;
import com.syvilix.flyelephant.face.FaceLivenessExpActivity;
import com.syvilix.flyelephant.main.MainActivity;
import com.syvilix.flyelephant.main.entity.UserInfoEntity;
import com.syvilix.flyelephant.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;

/** Native graphics: images really render, so the screens' images are compared by colour. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserCenterTest extends AppTest {
    /**
     * Differs per test, since JUnit 4 makes a new instance for each test method; it keeps one
     * test's picture file names and feedback text apart from another's.
     */
    private final String tag = "T" + System.nanoTime();

    @Test
    public void profileShowsParentAndChild() {
        View centre = userCentre(startLoggedIn()).requireView();
        UserInfoEntity user = MyApplication.getUserInfoEntity();
        assertEquals("陈静", text(centre, R.id.tv_name));
        assertEquals("V 1.0.0", text(centre, R.id.tv_version));
        // The check passes once the centre colour of iv_ava matches the centre of the picture at
        // the cached parent portrait URL; waitFor calls it again while shows() still gives false.
        waitFor(() -> shows(centre, R.id.iv_ava, user.getParentPortrait()));
        click(centre.findViewById(R.id.iv_more));
        InfoSetActivity info = next(InfoSetActivity.class);
        View parent = fragment(info, ParentInfoFragment.class).requireView();
        assertEquals("陈静", text(parent, R.id.tv_name));
        waitFor(() -> shows(parent, R.id.iv_ava, user.getParentPortrait()));
        // Clicking tv_momentmsg switches to the child page; fragment() then finds
        // ChildInfoFragment among the activity's fragments.
        click(info.findViewById(R.id.tv_momentmsg));
        View child = fragment(info, ChildInfoFragment.class).requireView();
        assertEquals("乐乐", text(child, R.id.tv_name));
        assertEquals("2020-03-12", text(child, R.id.tv_birthday));
        assertEquals("2023-09-01", text(child, R.id.tv_createdate));
        assertEquals("大班一班", text(child, R.id.tv_class));
        assertEquals("妈妈", text(child, R.id.tv_relationship));
        // The child page shows two pictures: iv_ava from the child portrait URL and iv_attendance
        // from the photo URL.
        waitFor(() -> shows(child, R.id.iv_ava, user.getPortrait()) && shows(child, R.id.iv_attendance, user.getPhoto()));
    }

    @Test
    public void parentAvatarFromAlbumUploadsAndShows() throws Exception {
        View centre = userCentre(startLoggedIn()).requireView();
        click(centre.findViewById(R.id.iv_more));
        // Started through a controller instead of next(), so the test can take InfoSetActivity
        // through pause, stop and destroy after the back click and then check the user centre.
        ActivityController<InfoSetActivity> info = Robolectric.buildActivity(InfoSetActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        View parent = fragment(info.get(), ParentInfoFragment.class).requireView();
        AvaActivity ava = openAva(parent);
        assertEquals("头像", text(ava, R.id.tv_title));
        int blue = Color.rgb(30, 90, 200);
        // pick saves a blue 300×300 PNG and returns the crop request; cropResult writes the
        // picture, scaled and as JPEG, to the asked output and answers RESULT_OK.
        cropResult(ava, pick(ava, blue), Activity.RESULT_OK);
        waitForToast("修改成功");
        // JPEG can shift the colour slightly, which near() allows for by accepting up to 11 per
        // channel.
        waitFor(() -> near(blue, centre(parent, R.id.iv_ava)));
        click(info.get().findViewById(R.id.iv_back));
        info.pause().stop().destroy();
        // Once the info screen is gone, the user centre must show the new avatar as well.
        waitFor(() -> near(blue, centre(centre, R.id.iv_ava)));
        String url = MyApplication.getUserInfoEntity().getParentPortrait();
        // The uploaded portrait URL must contain teacher_ followed by the logged-in phone, and the
        // server's copy must equal the app's cached user.
        assertTrue(url.contains("teacher_" + PHONE));
        assertEquals(url, userInfo().getParentPortrait());
    }

    @Test
    public void childAvatarAfterCancelledCrop() throws Exception {
        click(userCentre(startLoggedIn()).requireView().findViewById(R.id.iv_more));
        InfoSetActivity info = next(InfoSetActivity.class);
        click(info.findViewById(R.id.tv_momentmsg));
        View child = fragment(info, ChildInfoFragment.class).requireView();
        AvaActivity ava = openAva(child);
        // A cancelled crop writes no file and must raise no toast; the second pick uses another
        // colour, so it saves under another file name.
        cropResult(ava, pick(ava, Color.RED), Activity.RESULT_CANCELED);
        assertNull(ShadowToast.getTextOfLatestToast());
        cropResult(ava, pick(ava, Color.rgb(200, 40, 120)), Activity.RESULT_OK);
        waitForToast("修改成功");
        waitFor(() -> near(Color.rgb(200, 40, 120), centre(child, R.id.iv_ava)));
        // After the upload, the app's cached child portrait must equal what the server returns.
        assertEquals(MyApplication.getUserInfoEntity().getPortrait(), userInfo().getPortrait());
    }

    @Test
    public void checkUpdateAsksTheServer() {
        View update = userCentre(startLoggedIn()).requireView().findViewById(R.id.li_update);
        click(update);
        waitForToast("当前已是最新版本！");
        JsonArray versions = server.state().getAsJsonArray("versions");
        // A deep copy leaves the first version entry unchanged; only the copy gets versionCode 2
        // and the name 1.1.
        JsonObject newer = versions.get(0).getAsJsonObject().deepCopy();
        newer.addProperty("versionCode", 2);
        newer.addProperty("versionName", "1.1");
        // The server state is changed under the server's lock, as the removal below and the
        // feedback check also do.
        synchronized (server) {
            versions.add(newer);
        }
        try {
            click(update);
            waitForToast("发现新版本 V 1.1");
        } finally {
            synchronized (server) {
                versions.remove(newer);
            }
        }
    }

    @Test
    public void feedbackIsSent() {
        click(userCentre(startLoggedIn()).requireView().findViewById(R.id.li_feedback));
        FeedBackActivity feedback = next(FeedBackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.tv_title));
        EditText content = feedback.findViewById(R.id.et_content);
        // Three spaces make the counter show 3/100, so it counts spaces, yet submitting must still
        // be refused as empty content.
        content.setText("   ");
        assertEquals("3/100", text(feedback, R.id.tv_length));
        click(feedback.findViewById(R.id.btn_submit));
        waitForToast("请输入反馈内容");
        // The surrounding spaces must be dropped before sending: the check below wants the server
        // to hold exactly 建议 plus the tag inside quotes.
        content.setText(" 建议" + tag + " ");
        click(feedback.findViewById(R.id.btn_submit));
        waitForToast("提交成功");
        // A successful submit finishes the feedback screen.
        assertTrue(feedback.isFinishing());
        synchronized (server) {
            assertTrue(server.state().get("feedback").toString().contains(":\"建议" + tag + "\""));
        }
    }

    @Test
    public void aboutUsHasTitle() {
        click(userCentre(startLoggedIn()).requireView().findViewById(R.id.li_about));
        assertEquals("关于我们", text(next(AboutUsActivity.class), R.id.tv_title));
    }

    @Test
    public void attendanceEntryStaysInertWithoutFaceLicence() {
        click(userCentre(startLoggedIn()).requireView().findViewById(R.id.iv_more));
        InfoSetActivity info = next(InfoSetActivity.class);
        // Storage and camera permissions are granted first, so a missing permission is not what
        // stops the entries.
        grant();
        click(fragment(info, ParentInfoFragment.class).requireView().findViewById(R.id.li_attendance));
        click(fragment(info, ChildInfoFragment.class).requireView().findViewById(R.id.li_attendance));
        // After 500 ms of idle time, neither attendance click may have started an activity.
        idleFor(500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void facePhotoFromLivenessIsStored() {
        click(userCentre(startLoggedIn()).requireView().findViewById(R.id.iv_more));
        View parent = fragment(next(InfoSetActivity.class), ParentInfoFragment.class).requireView();
        // The sharp frame is white with a black lower half (y 320 to 640, default black Paint) and
        // a green 200×200 square from (140,220) to (340,420); its centre (240,320) lies in the
        // square, so iv_attendance must end up green in the middle.
        Bitmap sharp = solid(Color.WHITE, 480, 640);
        Canvas canvas = new Canvas(sharp);
        Paint paint = new Paint();
        canvas.drawRect(0, 320, 480, 640, paint);
        paint.setColor(Color.rgb(10, 160, 60));
        canvas.drawRect(140, 220, 340, 420, paint);
        // The camera frames are a plain grey one followed by the sharp one; they are set again
        // before the second run.
        FaceLivenessActivity.setCameraFrames(solid(Color.GRAY, 480, 640), sharp);
        // Inside failing("sts", ...) the capture must end in the upload-failed toast; the run
        // after it must succeed and open CollectionSuccessActivity.
        failing("sts", () -> {
            Robolectric.buildActivity(FaceLivenessExpActivity.class, new Intent().putExtra("type", 0)).setup();
            waitForToast("照片上传失败了，请重新采集");
        });
        FaceLivenessActivity.setCameraFrames(solid(Color.GRAY, 480, 640), sharp);
        Robolectric.buildActivity(FaceLivenessExpActivity.class, new Intent().putExtra("type", 0)).setup();
        waitForToast("修改成功");
        assertEquals("采集成功", text(next(CollectionSuccessActivity.class), R.id.tv_title));
        waitFor(() -> near(Color.rgb(10, 160, 60), centre(parent, R.id.iv_attendance)));
        // The stored parent photo path must contain attendance_ with the child's name 乐乐.
        assertTrue(userInfo().getParentPhoto().contains("/attendance_乐乐_"));
    }

    @Test
    public void livenessTimeoutOffersRecollectAndReturn() {
        saveLogin();
        // With no frames given no capture completes, so after 15 s of idle time the timeout dialog
        // must be showing.
        FaceLivenessActivity.setCameraFrames();
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, new Intent().putExtra("type", 1)).setup().get();
        idleFor(15000);
        Dialog timeout = ShadowDialog.getLatestDialog();
        assertTrue(timeout.isShowing());
        // btn_recollect closes the dialog and starts again; another 15 s brings a new dialog, and
        // btn_return must finish the face activity.
        click(timeout.findViewById(R.id.btn_recollect));
        assertFalse(timeout.isShowing());
        idleFor(15000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != timeout && again.isShowing());
        click(again.findViewById(R.id.btn_return));
        assertTrue(face.isFinishing());
    }

    /**
     * Grants storage and camera permissions to the test app; the avatar and attendance entries are
     * clicked only after this.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Opens the avatar screen from a profile page's li_ava row, with the permissions granted
     * first.
     */
    private static AvaActivity openAva(View info) {
        grant();
        click(info.findViewById(R.id.li_ava));
        return next(AvaActivity.class);
    }

    /** Picks a new one-colour album picture through iv_right; returns the crop request. */
    private IntentForResult pick(AvaActivity ava, int colour) throws Exception {
        // FileProvider keeps the storage roots of the run's first test; each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // As on a device, the public folders lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The folder is created here because the picker stub lists this folder and shows nothing
        // when it is missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The colour enters the name as a signed int: Color.RED is -65536, giving
        // T<nanos>-65536.png, so each colour gets its own file within a test.
        String name = tag + colour + ".png";
        save(solid(colour, 300, 300), new File(dir, name), Bitmap.CompressFormat.PNG);
        // iv_right opens a dialog whose tv_select starts the album picker for a result.
        click(ava.findViewById(R.id.iv_right));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select));
        IntentForResult request = shadowOf(ava).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, request.intent).setup().get();
        // In the picker stub's layout the done button is child 0 and the list is child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            // The rows hold bare file names, so the row equal to name is ticked with a click.
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        click(root.getChildAt(0));
        // The picker's result code and intent go back to the avatar screen, and the request it
        // starts next is returned as the crop request.
        shadowOf(ava).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(ava).getNextStartedActivityForResult();
    }

    /** Answers as a crop app does: the picture scaled to the asked size, written to the asked output. */
    private static void cropResult(AvaActivity ava, IntentForResult crop, int result) throws Exception {
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        if (result == Activity.RESULT_OK) {
            // Reads the picked picture through the crop intent's data Uri.
            Bitmap source = BitmapFactory.decodeStream(ava.getContentResolver().openInputStream(crop.intent.getData()));
            // A missing outputX gives 0, which createScaledBitmap rejects, so the test fails here.
            int size = crop.intent.getIntExtra("outputX", 0);
            Uri output = crop.intent.getParcelableExtra("output");
            // The output Uri's path is written as a plain file, so it must name a writable file
            // path.
            save(Bitmap.createScaledBitmap(source, size, size, true), new File(output.getPath()), Bitmap.CompressFormat.JPEG);
        }
        // Both answers carry an empty intent; the cropped picture exists only at the asked output.
        shadowOf(ava).receiveResult(crop.intent, result, new Intent());
    }

    private static Bitmap solid(int colour, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }

    /**
     * Quality 100 keeps the JPEG loss small; PNG ignores the quality.
     */
    private static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
    }

    /**
     * Clicks the child at index 4 of the tab layout's first child, the fifth tab, then returns the
     * UserCenterFragment from the main activity.
     */
    private static UserCenterFragment userCentre(MainActivity main) {
        click(((ViewGroup) ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(0)).getChildAt(4));
        return fragment(main, UserCenterFragment.class);
    }

    /**
     * Returns the first fragment of the type held by the support fragment manager; when there is
     * none it fails with the type's name.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getName());
    }

    /**
     * Asks the server for the user with the stored token and blocks for the first reply, so tests
     * can compare the server's record with MyApplication's cached one.
     */
    private static UserInfoEntity userInfo() {
        return MyApplication.apiService.getUserInfo(UserUtils.getUserToken(), UserUtils.getTokenType()).blockingFirst().getData();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether the view shows the picture at url: the centre colours agree. */
    private static boolean shows(View root, int id, String url) {
        // Any failure, such as an unreachable URL or a stream that does not decode to a bitmap,
        // gives false instead of throwing, so waitFor can call again.
        try {
            Bitmap b = BitmapFactory.decodeStream(new URL(url).openStream());
            return near(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), centre(root, id));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Draws the drawable at its intrinsic size and returns the middle pixel; with no drawable or
     * no intrinsic width it returns 0, fully transparent, which near() never accepts as its second
     * colour.
     */
    private static int centre(View root, int id) {
        Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) return 0;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * b is the colour read from the screen and must be fully opaque; each channel may differ from
     * a by at most 11, so (30,90,200) against (35,85,210) passes and against (30,90,212) fails.
     */
    private static boolean near(int a, int b) {
        return Color.alpha(b) == 255 && Math.abs(Color.red(a) - Color.red(b)) < 12
                && Math.abs(Color.green(a) - Color.green(b)) < 12 && Math.abs(Color.blue(a) - Color.blue(b)) < 12;
    }
}
