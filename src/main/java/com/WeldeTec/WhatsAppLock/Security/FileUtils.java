/*
 * Reads images from the external MediaStore image table and groups them into a HashMap keyed by
 * the name of each image's parent folder, so folders with the same name in different places share
 * one group. getImages and query differ in sort order and in whether each FileInfo gets a content
 * uri, and query hands the cursor work to queryMedia. subGroupOfFolder and getMaplists turn a
 * group map into one entry per folder or into the list of folder names. The remaining helpers read
 * a whole file into memory and locate the Const.HIDDEN_ENCRYPT_PATH folder.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 从媒体库获取图片，按父目录分组
     * @param context
     * @return 按文件夹名分组的图片，查询失败时为null
     */
    public static HashMap<String, List<FileInfo>> getImages(Context context ) {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
         ContentResolver mContentResolver = context.getContentResolver();

        // Asks for path, display name and row id, sorted by DATE_MODIFIED in the default ascending
        // order, so within each group older images come first.
        Cursor mCursor = mContentResolver.query(
                mImageUri,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media._ID },
                null,
                null,
                MediaStore.Images.Media.DATE_MODIFIED);

        // A null cursor makes the method return null rather than an empty map, so callers must
        // check for both.
        if (mCursor != null) {
            HashMap<String, List<FileInfo>> mGroupMap = new HashMap<String, List<FileInfo>>();
            while (mCursor.moveToNext()) {
                // 获取图片的路径
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The row id is read only to build the per-image content uri below.
                long id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                //获取图片名
                String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                //获取图片夹名
                String parentName = new File(path).getParentFile().getName();


                //根据父路径名将图片放入到mGruopMap中
                FileInfo openPhoto = new FileInfo();
                openPhoto.name = name;
                openPhoto.path = path;
                openPhoto.uri=Uri.parse(mImageUri+"/"+id);
                openPhoto.parentName = parentName;

                // The first image of a folder creates its list and later ones are appended, so
                // each list keeps cursor order; keys use only the folder name, so /a/Camera/x.jpg
                // and /b/Camera/y.jpg share the "Camera" group.
                if (!mGroupMap.containsKey(parentName)) {
                    List<FileInfo> chileList = new ArrayList<FileInfo>();
                    mGroupMap.put(parentName, chileList);
                    chileList.add(openPhoto);
                }else {
                    mGroupMap.get(parentName).add(openPhoto);
                }
            }
            mCursor.close();

            return mGroupMap;
        }
        return null;
    }

    /**
     * 根据内容提供者得到手机的媒体库图片
     *
     * @param context
     * @return
     */
    public static HashMap<String, List<FileInfo>> query(Context context) {
        // Unlike getImages this never returns null: a missing or empty cursor leaves the map
        // empty, items carry no uri, and groups come out in path order.
        HashMap<String, List<FileInfo>> mGroupMap = new HashMap<String, List<FileInfo>>();
        // 获取大图Uri地址
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 路径
        String[] items = new String[]{MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};
        // 获取大图
        queryMedia(context, mGroupMap, mImageUri, items);
        return mGroupMap;
    }

    /**
     * 共用的方法
     *
     * @param context
     * @param mGroupMap
     * @param uri
     * @param items
     */
    public static void queryMedia(Context context,
                                  HashMap<String, List<FileInfo>> mGroupMap, Uri uri,
                                  String[] items) {
        // 获得ContentResolver
        ContentResolver resolver = context.getContentResolver();
        // Sorting by the DATA column orders rows by full path, so each group's list is in path
        // order.
        Cursor cursor = resolver.query(uri, items, null, null,
                MediaStore.Images.Media.DATA);
        // The count check keeps the do-while from reading a row when the cursor is empty.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // 保存文件信息的对象
            do {
                // Columns are looked up by the names in items, so items[0] must be the path column
                // and items[1] the display name column.
                FileInfo fileinfo = new FileInfo();
                // 将路径保存到fileinfo中
                fileinfo.path = cursor.getString(cursor
                        .getColumnIndex(items[0]));
                fileinfo.name = cursor.getString(cursor
                        .getColumnIndex(items[1]));
                fileinfo.parentName = new File(fileinfo.path).getParentFile()
                        .getName();
                // 根据父路径分类存放图片
                if (mGroupMap.containsKey(fileinfo.parentName)) {
                    mGroupMap.get(fileinfo.parentName).add(fileinfo);
                } else {
                    List<FileInfo> list = new ArrayList<FileInfo>();
                    list.add(fileinfo);
                    mGroupMap.put(fileinfo.parentName, list);
                }

            } while (cursor.moveToNext());
        }

        // The cursor is closed in both the filled and the empty case.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns one FileInfo per group: the group's first item with count set to the group size,
     * e.g. a "Camera" list of 3 items yields its first item with count 3. That item is the same
     * object held in the map, so its count changes there too. An empty map gives null rather than
     * an empty list.
     */
    public static List<FileInfo> subGroupOfFolder(
            HashMap<String, List<FileInfo>> mGroupMap) {
        if (mGroupMap.size() == 0) {
            return null;
        }
        List<FileInfo> list = new ArrayList<FileInfo>();
        for (String key : mGroupMap.keySet()) {

            List<FileInfo> chiles = mGroupMap.get(key);
            try {
                // An empty group list throws here and is skipped, so it adds no entry.
                FileInfo fileInfo = chiles.get(0);
                fileInfo.count = chiles.size();
                list.add(fileInfo);
            } catch (IndexOutOfBoundsException e) {
            }

        }

        return list;
    }
    /**
     * Reads the whole file into memory in 1024-byte chunks, e.g. a 2500-byte file takes reads of
     * 1024, 1024 and 452 bytes before read returns -1. A read failure or running out of memory
     * returns null instead of throwing, so callers must check for null.
     */
    public static byte[] toByteArray(File f) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(f));
            int buf_size = 1024;
            byte[] buffer = new byte[buf_size];
            int len = 0;
            while (-1 != (len = in.read(buffer, 0, buf_size))) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Closing a ByteArrayOutputStream has no effect; the array returned above is already a
            // separate copy.
            bos.close();
        }
    }
    /**
     * With mounted external storage this is Const.HIDDEN_ENCRYPT_PATH, which already starts at the
     * storage root; otherwise it is the private "keepSafe" dir, which getDir names app_keepSafe.
     */
    public static String getHiddenFilePath(Context context) {
        String path = "";
        // Storage state is checked on every call, so the result switches between the two folders
        // if storage is mounted or removed.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            path = Const.HIDDEN_ENCRYPT_PATH;
        } else {

            path = context.getDir("keepSafe", Context.MODE_PRIVATE)
                    .getAbsolutePath();
        }
        return path;
    }
    /*
    * 隱藏的文件
    * */
    public static File getHiddenFile () {
        // The same folder getHiddenFilePath gives with mounted storage.
        File file=new File(Const.HIDDEN_ENCRYPT_PATH);
        // mkdirs also creates any missing parent folders; the same File is returned whether or not
        // the folder existed before.
        if(!file.exists()){
            file.mkdirs();
        }

        return file;
    }

    /*
    * 所有分组的名字
    * */
    public static List<String> getMaplists(HashMap<String,List<FileInfo>> map) {
        // Keys follow the HashMap's iteration order, which has no fixed relation to insertion or
        // name order.
        List<String> mKeys=new ArrayList<>();


        for (String key : map.keySet()) {
            mKeys.add(key);
        }
        Log.e("keysss",mKeys+"");
        return mKeys;
    }
}
