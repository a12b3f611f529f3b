/*
 * Provides a device id, a one-time extraction of bundled data archives into the app's private
 * files directory, a one-time copy of a bundled character database, and a cached app version code.
 * Both file methods check for their target file before doing any work, so once the files exist,
 * later calls do only the checks. Both are static synchronized and share the class lock, so they
 * never run at the same time.
 */
package com.obnonia.primeschool.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obnonia.primeschool.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Description: 设备相关的工具类
 */
public class DeviceUtil {

    /**
     * Shared cache for getVersionCode; it stays -1 until a lookup succeeds.
     */
    static int version = -1;//未获取时为 -1

    //读取设备 id，取不到时使用 ANDROID_ID
    public static String getDeviceId(Context context) {
        Context appContext = context.getApplicationContext();
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 数据文件不存在时，从 assets 中的压缩包解压
     */
    public static synchronized void copyAssetFile(Context context) {
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();

        // Each data file is checked separately, so only the archives whose file is missing are
        // extracted again.
        if (!(new File(filesDirectory + "/gb2312kp.dat")).exists()) {
            unCompressZipfile(context, "gb2312kp.zip");
        }
        if (!(new File(filesDirectory + "/kc3j.dat")).exists()) {
            unCompressZipfile(context, "kc3j.zip");
        }
        if (!(new File(filesDirectory + "/myziti.ttf")).exists()) {
            unCompressZipfile(context, "myziti.zip");
        }
    }

    //解压文件到应用私有目录，出错时忽略
    private static void unCompressZipfile(Context context, String zipName) {
        // An IOException ends extraction with no report, leaving whatever was written so far.
        try {
            InputStream in = context.getAssets().open(zipName);
            ZipInputStream zip = new ZipInputStream(in);
            ZipEntry zipEntry = null;
            while ((zipEntry = zip.getNextEntry()) != null) {
                // Each entry is written flat into the files directory under its entry name,
                // replacing any file with that name.
                FileOutputStream fout = context.openFileOutput(zipEntry.getName(), Context.MODE_PRIVATE);
                byte[] buffer = new byte[1024];
                int len = -1;
                // read returns -1 at the end of the current entry, which ends the inner loop so
                // the next entry can begin.
                while ((len = zip.read(buffer)) > 0) {
                    fout.write(buffer, 0, len);
                }
                fout.flush();
                fout.close();
                zip.closeEntry();
            }
        } catch (IOException e) {
        }
    }

    //把 raw 中的 v2characters_v104 数据库文件拷贝到本地，已存在则不再拷贝
    public static synchronized void copyDataBase(Context context, final Handler handler) {
        // 本地数据库路径
        String filesDirectory = context.getApplicationContext().getFilesDir().getAbsolutePath();
        String absolutePath   = filesDirectory + "/database/";

        File databaseFile = new File(absolutePath);
        if (!databaseFile.exists()) {
            databaseFile.mkdir();
        }
        File   deFile = new File(absolutePath + "v2characters_v104.db");
        String deFileName;//本地数据库名
        // The presence of this exact file name marks the database as current; every other file in
        // the directory counts as old.
        if (deFile.exists()) {
            deFileName = deFile.getName();
            Log.i("cwz", "数据库是最新的，deFileName = " + deFileName);
            if (handler != null) {
                Message m = new Message();
                // what 2 is the ready signal; it is sent both here and after a fresh copy.
                m.what = 2;//复制完毕
                handler.sendMessage(m);
            }
            return;
        }

        //删除旧的数据文件
        File oldFiles[] = databaseFile.listFiles();
        for (File oldFile : oldFiles) {
            deFileName = oldFile.getName();
            Log.i("cwz", "删除旧数据库，deFileName = " + deFileName);
            // deleteOnExit only schedules removal for when the virtual machine exits, so the old
            // files stay on disk during this run.
            oldFile.deleteOnExit();
        }

        try {
            //加载数据库文件
            InputStream  is;
            Context appContext = context.getApplicationContext();
            is = appContext.getResources().openRawResource(R.raw.v2characters_v104);

            // Copied under a temporary name and renamed when complete, so a broken copy never
            // stands as the database that the check above skips on.
            File tmpFile = new File(absolutePath + "v2characters_v104.db.tmp");
            FileOutputStream fos  = new FileOutputStream(tmpFile);
            byte             buff[] = new byte[1024];
            int              len   = -1;
            while ((len = is.read(buff)) > 0) {
                fos.write(buff, 0, len);
            }

            fos.flush();
            fos.close();
            is.close();
            tmpFile.renameTo(deFile);

            if (handler != null) {
                Message m = new Message();
                m.what = 2;//复制完毕
                handler.sendMessage(m);
            }
        } catch (IOException e) {
            // On an IOException no message is sent, so a handler waiting for what 2 receives
            // nothing.
            e.printStackTrace();
        }
    }

    //只把数据库文件拷贝到本地，不要 handler，已存在则不再拷贝
    public static synchronized void copyDataBase(Context context) {
        // Takes the same class lock as the two-argument method, which it reenters because Java
        // monitors are reentrant.
        copyDataBase(context, null);
    }

    //获取应用的版本号，获取后缓存
    public static int getVersionCode(Context context) {
        // Only positive values count as cached, so a failed lookup that leaves -1 is retried on
        // the next call.
        if (version > 0) {
            return version;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the method returns -1.
            e.printStackTrace();
        }
        return version;
    }
}
