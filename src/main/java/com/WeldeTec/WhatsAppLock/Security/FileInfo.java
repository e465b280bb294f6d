/*
 * Holds one image's file path, content uri, display name and parent folder name, plus count, which
 * subGroupOfFolder sets to the size of the image's folder group.
 */
package com.WeldeTec.WhatsAppLock.Security;

import android.net.Uri;

/**
 * 图片对象
 */
public class FileInfo {
    public String path;//路径
    public Uri uri;//uri
    public String name;//文件名字
    public String parentName;//父級名字
    public int count;//分组数量


    @Override
    public String toString() {
        return "FileInfo{" +
                "path='" + path + '\'' +
                ", uri=" + uri +
                ", name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                ", count=" + count +
                '}';
    }
}
