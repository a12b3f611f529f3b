/*
 * Robolectric tests of picking an avatar picture. A ContentProvider registered under
 * MediaStore.AUTHORITY answers every query with two PNGs written by setUp. setUp signs a user in,
 * opens ChooseImageActivity from UserInfoActivity's change-avatar button and waits until the grid
 * holds the camera tile and both pictures. The tests check the tile and the pictures after it,
 * that a camera shot joins the list, that a cropped pick becomes the signed-in user's avatar URL
 * and finishes the screen, and that recreating the screen keeps its pictures.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.KaixinUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageActivityTest {
    /**
     * Static because Robolectric creates Media itself; setUp fills it before registering the
     * provider.
     */
    private static String[] pictures;

    /** The device's media store, holding the pictures the test puts on the device. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the caller's columns, but each row has exactly two values, path then an id
            // counting from 1, so the query must ask for exactly two columns in that order or
            // addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < pictures.length; i++) {
                cursor.addRow(new Object[]{pictures[i], i + 1});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private UserInfoActivity info;
    private ActivityController<ChooseImageActivity> screen;
    private ChooseImageActivity choose;
    private GridView grid;

    @Before
    public void openFromUserInfo() throws Exception {
        // A signed-in user is needed, since the crop test reads the avatar URL from the current
        // user.
        TestSupport.login("13500000005");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        pictures = new String[]{png(new File(dir, "a.png")), png(new File(dir, "b.png"))};
        // Registered before either screen opens, so their queries reach this provider.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_change_avatar).performClick();
        // Built from the intent UserInfoActivity started, as the system would.
        screen = Robolectric.buildActivity(ChooseImageActivity.class, shadowOf(info).getNextStartedActivity()).setup();
        choose = screen.get();
        grid = loaded(choose);
    }

    private static GridView loaded(ChooseImageActivity choose) throws InterruptedException {
        GridView grid = choose.findViewById(R.id.gv_choose_image);
        // Polls up to 1000 × 10 ms, about 10 s, for the tile plus two pictures; if time runs out
        // the grid is returned short and the counts asserted later fail.
        for (int i = 0; i < 1000 && grid.getCount() < 3; i++) {   // the loader reads the store in the background
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return grid;
    }

    private static String png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 blank PNG is enough to be a decodable picture file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void gridShowsTheDevicePicturesAfterTheCameraTileAndAShotJoinsThem() throws Exception {
        assertEquals(3, grid.getCount());
        // Position 0 is the camera tile, and the last row the provider returned comes straight
        // after it.
        assertEquals(pictures[1], grid.getAdapter().getItem(1));
        grid.measure(0, 0);
        // Measure and layout create the child views so getChildAt below has something to return.
        grid.layout(0, 0, 600, 600);
        // Thumbnails load asynchronously, so this polls, again for up to about 10 s, until item 1
        // has a drawable.
        for (int i = 0; i < 1000 && ((ImageView) grid.getChildAt(1).findViewById(R.id.iv_choose_image)).getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(((ImageView) grid.getChildAt(1).findViewById(R.id.iv_choose_image)).getDrawable());

        shadowOf(grid).performItemClick(0);   // the camera tile
        Intent shot = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        String path = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // RESULT_OK with an empty intent; the screen itself adds the EXTRA_OUTPUT path right after
        // the tile, growing the grid from 3 to 4.
        shadowOf(choose).receiveResult(shot, Activity.RESULT_OK, new Intent());
        assertEquals(4, grid.getCount());
        assertEquals(path, grid.getAdapter().getItem(1));
    }

    @Test
    public void croppedPictureIsUploadedAsTheAvatar() throws Exception {
        shadowOf(grid).performItemClick(1);
        Intent crop = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(pictures[1], crop.getData().getPath());
        File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        // Nothing runs the crop, so the test writes a PNG at the requested output path.
        png(out);   // what the cropper writes
        shadowOf(choose).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();

        String url = BmobUser.getCurrentUser(KaixinUser.class).getAvatarUrl();
        assertTrue(url.startsWith("file://"));
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsThePictures() throws Exception {
        // recreate destroys the activity and builds a new one, which must load the same three
        // items again.
        screen.recreate();
        assertEquals(3, loaded(screen.get()).getCount());
    }
}
