/*
 * Shows the device's images in a grid, with a camera entry in the first cell. It lets the user
 * crop a chosen image to a square avatar, uploads it, and saves its URL on the current user. A
 * MediaStore cursor loader fills pathList once. A click launches either the system crop activity
 * (request 1) or the camera (request 2), and onActivityResult handles each result. A camera photo
 * is put at the front of pathList so it can then be picked and cropped. A cropped file is
 * uploaded, then updateAvatar stores the URL, closes the screen and posts the URL on the avatar
 * event bus.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.EventBusUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.view.adapter.ChooseImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChooseImageActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Columns read from the media store: the file path that goes into pathList, and _ID, which
     * onCreateLoader also uses as the sort order.
     */
    private static final String[] STORE_IMAGES = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID
    };

    private static final String[] PERMISSIONS = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    /**
     * Image file paths behind the grid, shared by reference with the adapter, so each change here
     * must be followed by notifyDataSetChanged. After loading, camera shots come first, then
     * media-store images with the highest _ID first.
     */
    private final List<String> pathList = new ArrayList<>();

    private ChooseImageAdapter cImageAdapter;

    private GridView cImageGv;

    /**
     * Set to false after the first non-empty cursor is processed. Later cursor deliveries to this
     * instance then leave pathList unchanged, including any photos added at its front.
     */
    private boolean isFirstLoadFinish = true;

    /**
     * Target file of the pending crop. onActivityResult reads it, and updateAvatar reads it again
     * after the upload, so it must stay set until both finish.
     */
    private String saveAvatarPath;
    /**
     * Target file of the pending camera capture; it is put at the front of pathList when the
     * camera returns OK.
     */
    private String saveCameraPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_image);

        findView();

        setListener();

        // The query starts only after findView has created the adapter, because onLoadFinished
        // notifies it.
        loaderPic();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void findView() {
        cImageGv = findViewById(R.id.gv_choose_image);
        cImageAdapter = new ChooseImageAdapter(this, pathList);
        cImageGv.setAdapter(cImageAdapter);
    }

    private void setListener() {
        cImageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // 选的是存储的图片
                    Log.v("cwz", "直接进裁剪");
                    // 第一项是相机，图片下标要减一
                    String filePath = pathList.get(position - 1);
                    // The source is a file URI built from the stored path and given to the crop
                    // activity through setDataAndType.
                    Uri sourceUri = Uri.fromFile(new File(filePath));

                    // 裁剪后保存到文件中
                    saveAvatarPath = getAvatarOutPath() + getSaveName();
                    // The crop output goes into the avatar directory, which onLoadFinished filters
                    // out of the grid, so cropped files never show up as choices.
                    Uri imageUri = Uri.fromFile(new File(saveAvatarPath));

                    // 直接进行裁剪
                    Intent cropIntent = new Intent("com.android.camera.action.CROP");
                    cropIntent.setDataAndType(sourceUri, "image/*");
                    // Asks for a 1:1 crop scaled to 400x400 and written as JPEG to imageUri. With
                    // return-data false the result arrives as that file, not in the intent, which
                    // is why onActivityResult reads saveAvatarPath and ignores data.
                    cropIntent.putExtra("crop", "true");
                    cropIntent.putExtra("aspectX", 1);
                    cropIntent.putExtra("aspectY", 1);
                    cropIntent.putExtra("outputX", 400);
                    cropIntent.putExtra("outputY", 400);
                    cropIntent.putExtra("return-data", false);
                    cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                    cropIntent.putExtra("noFaceDetection", true);
                    cropIntent.putExtra("output", imageUri);

                    // Request code 1 marks a crop in onActivityResult.
                    startActivityForResult(cropIntent, 1);
                } else {
                    // 选的是相机
                    Log.v("cwz", "拍照");
                    // Camera output goes into the camera directory, which the loader leaves out of
                    // the media-store list and instead scans separately, placing its files at the
                    // top.
                    saveCameraPath = getCameraOutPath() + getSaveName();
                    Uri imageUri = Uri.fromFile(new File(saveCameraPath));

                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // Request code 2 marks a camera capture; EXTRA_OUTPUT makes the camera write
                    // the photo to saveCameraPath.
                    startActivityForResult(cameraIntent, 2);
                }


            }
        });
    }


    private void loaderPic() {
        // Loader id 0 with no arguments; initLoader reuses an existing loader with this id, and
        // its callbacks come back to this activity.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancel returns silently. Any other non-OK result shows a failure toast chosen by the
        // request code, and unknown request codes show nothing.
        if (resultCode != Activity.RESULT_OK) {
            Log.w("cwz", "onActivityResult不是OK");
            if (resultCode == Activity.RESULT_CANCELED) {
                return;
            }

            if (requestCode == 1) {
                ToastUtil.show(this, "裁剪失败");
            } else if (requestCode == 2) {
                ToastUtil.show(this, "拍照失败");
            }

            return;
        }

        // 得到了成功的回调
        if (requestCode == 1) {  // 裁剪回调
            Log.v("cwz", "裁剪返回 = " + saveAvatarPath);

            // The path is empty if this instance never launched a crop, for example when the
            // activity was recreated while the crop screen was open.
            if (TextUtils.isEmpty(saveAvatarPath)) {
                return;
            }


            ToastUtil.show(ChooseImageActivity.this, "正在上传头像，请稍后");
            //上传图片
            final BmobFile bmobFile = new BmobFile(new File(saveAvatarPath));
            // The upload is asynchronous. done gets a null exception on success, and only then is
            // getFileUrl passed to updateAvatar; on failure the error text is shown and the screen
            // stays open.
            bmobFile.uploadblock(new UploadFileListener() {

                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        Log.v("cwz", "上传文件成功:" + bmobFile.getFileUrl());
                        String fileUrl = bmobFile.getFileUrl();

                        updateAvatar(fileUrl);
                    } else {
                        Log.v("cwz", "上传文件失败：" + e.getMessage());
                        ToastUtil.show(ChooseImageActivity.this, e.getMessage());
                    }
                }

                @Override
                public void onProgress(Integer value) {
                    //返回的上传进度（百分比）
                    Log.v("cwz", "上传进度 = " + value);
                }
            });


        } else if (requestCode == 2) {  // 拍照回调,把拍照图片放到最前边
            Log.v("cwz", "拍照返回");

            // The new photo goes to index 0, which is grid position 1 just after the camera cell,
            // so tapping it next starts a crop.
            pathList.add(0, saveCameraPath);
            cImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates avatarUrl on the stored user row whose object id is the current user's, using a new
     * KaixinUser that carries only that value.
     */
    private void updateAvatar(final String avatarUrl) {
        KaixinUser kaixinUser = new KaixinUser();
        kaixinUser.setAvatarUrl(avatarUrl);
        kaixinUser.update(BmobUser.getCurrentUser().getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    ToastUtil.show(ChooseImageActivity.this, "修改头像成功");
                    // On success the screen closes and the local crop file is marked for deletion
                    // when the VM exits. The URL is then posted so listeners on the avatar bus can
                    // show the new image.
                    finish();

                    // 删除裁剪文件
                    new File(saveAvatarPath).deleteOnExit();

                    // 通知头像已更新
                    EventBusUtil.getAvatarChangeBus().post(avatarUrl);
                } else {
                    Log.v("cwz", "修改头像失败：" + e.getMessage());
                    // On failure the screen stays open, so the user can pick or crop again.
                    ToastUtil.show(ChooseImageActivity.this, "修改头像失败");
                }
            }
        });
    }


    private void refreshDisplay() {
        cImageAdapter.notifyDataSetChanged();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all external images with no selection, sorted by _ID ascending; onLoadFinished
        // reverses the list so the highest _ID comes first.
        return new CursorLoader(this, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES, null, null, MediaStore.Images.Media._ID);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (!isFirstLoadFinish) {
            return;
        }
        pathList.clear();
        // A null or empty cursor leaves isFirstLoadFinish true, so a later non-empty delivery can
        // still fill the list.
        if (cursor != null && cursor.getCount() > 0) {
            // A retained loader hands a new activity (after rotation) the cursor it already read.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                // Skips paths that contain the avatar or camera directory. Crop outputs never
                // appear, and camera shots are not listed twice, once here and once from the
                // directory scan below. Both getters also create their directory if it is missing.
                if (!path.contains(getAvatarOutPath()) && !path.contains(getCameraOutPath())) {
                    // 过滤掉头像目录和拍照目录下的图片
                    pathList.add(path);
                }
            }

            // Reversing after filtering turns images with ids 1, 2, 3 into the order 3, 2, 1.
            Collections.reverse(pathList);

            // 读取本地拍照的图片，只在第一个加载时加载一下,放到第一个
            File filePic = new File(getCameraOutPath());
            if (filePic.exists() && filePic.isDirectory()) {
                String[] fileList = filePic.list();
                if (fileList != null && fileList.length != 0) {
                    for (String name : fileList) {
                        // Each plain file is inserted at index 0, so camera files end up above all
                        // media-store images in the reverse of File.list order, which is not
                        // guaranteed.
                        boolean isDirectory = new File(filePic + File.separator + name).isDirectory();
                        if (!isDirectory) {
                            pathList.add(0, filePic + File.separator + name);
                        }
                    }
                }
            }


            refreshDisplay();

            isFirstLoadFinish = false;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Display update operation needed when no data
        refreshDisplay();
    }


    /**
     * Returns a directory path ending in a slash: under external storage when it is mounted,
     * otherwise under the app's files directory. Callers append getSaveName() to it directly and
     * also use it as a substring filter on media paths.
     */
    private String getAvatarOutPath() {
        String outputPath = this.getFilesDir() + "/images/avatar/";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            outputPath = Environment.getExternalStorageDirectory() + "/KaiXin/avatar/";
        }

        File imagePath = new File(outputPath);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        return outputPath;
    }


    /**
     * Same rule as getAvatarOutPath, for camera captures.
     */
    private String getCameraOutPath() {
        String outputPath = this.getFilesDir() + "/images/camera/";

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            outputPath = Environment.getExternalStorageDirectory() + "/KaiXin/camera/";
        }

        File imagePath = new File(outputPath);
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }

        return outputPath;
    }

    private String getSaveName() {
        // The name is the current time in milliseconds plus .jpg, so two calls get different names
        // only if they fall in different milliseconds.
        return new Date().getTime() + ".jpg";
    }
}
