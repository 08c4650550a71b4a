package com.zenladex.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.zenladex.tools.HttpTools;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLConnection;

public class NSZenlaDexImageSaver {

    private static final String TAG = "NSZenlaDexImageSaver";

    //nsCODdownLoadAndSaveImage
    // 把游戏指定的图片（http(s) 地址或游戏写下的文件）存进设备的图片目录，并加入相册
    public static boolean nsCODdownLoadAndSaveImage(Activity activity, String filename) {
        try {
            File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    Uri.parse(filename).getLastPathSegment());
            if (filename.startsWith("http://") || filename.startsWith("https://")) {
                if (!HttpTools.downloadFile(filename, null, picture.getPath(), 10000)) {
                    return false;
                }
            } else {
                HttpTools.saveInputStreamToFile(new FileInputStream(filename), picture.getPath());
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, picture.getPath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, URLConnection.guessContentTypeFromName(picture.getName()));
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (Exception e) {
            Log.e(TAG, "nsCODdownLoadAndSaveImage failed: " + filename, e);
            return false;
        }
    }
}
