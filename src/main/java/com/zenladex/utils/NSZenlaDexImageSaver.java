package com.zenladex.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zenladex.tools.HttpTools;

import java.io.FileInputStream;

public class NSZenlaDexImageSaver {

    private static final String TAG = "NSZenlaDexImageSaver";

    //nsCODdownLoadAndSaveImage
    // 把游戏指定的图片（http(s) 地址，或游戏写下的文件）加入相册，存进设备的图片目录
    public static boolean nsCODdownLoadAndSaveImage(Activity activity, String filename) {
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, Uri.parse(filename).getLastPathSegment());
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri picture = null;
        try {
            picture = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            String path;
            try (Cursor row = resolver.query(picture, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                row.moveToFirst();
                path = row.getString(0);
            }
            if (filename.startsWith("http://") || filename.startsWith("https://")) {
                if (HttpTools.downloadFile(filename, null, path, 10000)) {
                    return true;
                }
            } else {
                HttpTools.saveInputStreamToFile(new FileInputStream(filename), path);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "nsCODdownLoadAndSaveImage failed: " + filename, e);
        }
        // 图片没有存下：从相册移除
        if (picture != null) {
            resolver.delete(picture, null, null);
        }
        return false;
    }
}
