/*
 * Caches one user info object as JSON in a text file at a fixed external-storage path and reads it
 * back. putUserinfo serializes with Gson and overwrites the file through writeFile, which first
 * makes missing parent folders and the file via checkPath. getUserinfo reads the whole file with
 * readFile2String and deserializes it. Errors are printed and turned into false or null rather
 * than thrown.
 */
package com.lorriria.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorriria.sdk.bean.ModoUserinfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileCacheUtil {
    /**
     * Used to rejoin read lines, so multi-line text comes back with the platform separator between
     * lines.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    public static final String userCachePath = "/sdcard/hsjx/anonymous/cache.txt";

    public static void putUserinfo(ModoUserinfo obj) {
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        // append is false, so each call replaces the previously cached user.
        writeFile(json, userCachePath, false);
    }

    public static ModoUserinfo getUserinfo() {
        File file = new File(userCachePath);
        String json = readFile2String(file);
        Gson gson = new Gson();
        // If the file is missing, json is null and Gson returns null.
        return gson.fromJson(json, ModoUserinfo.class);
    }


    public static boolean writeFile(String content, String filePath, boolean append) {
        // Empty content or path returns false without touching the file.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            // The result is ignored; FileWriter still creates the file when the parent folder
            // exists.
            checkPath(filePath, true);

            try (FileWriter fw = new FileWriter(filePath, append)) {
                fw.write(content);
                fw.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 读取文件为字符串
     */
    public static String readFile2String(final File file) {
        // A missing file yields null, while an existing empty file yields an empty string.
        if (isFileExists(file)) {
            BufferedReader reader = null;
            try {
                StringBuilder sb = new StringBuilder();
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = reader.readLine();
                // The separator goes only between lines, so content "a\nb\n" reads back as "a",
                // separator, "b", with the trailing newline dropped.
                if (line != null) {
                    sb.append(line);
                    while ((line = reader.readLine()) != null) {
                        sb.append(LINE_SEP).append(line);
                    }
                }
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns true if the path already exists. Otherwise, when autoMakePath is set, it creates the
     * parent folders and then the file, returning whether the last step succeeded.
     */
    public static boolean checkPath(String path, boolean autoMakePath) {
        boolean ret = false;

        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        ret = file.exists();

        if (!ret && autoMakePath) {
            String filePath = null;
            int lastSeparator = path.lastIndexOf(File.separatorChar);
            // For "/sdcard/hsjx/anonymous/cache.txt" the last separator precedes cache.txt, so
            // "/sdcard/hsjx/anonymous" is made and then the file. A path ending in a separator, or
            // with one only at index 0, is made whole as folders.
            if (lastSeparator != path.length() - 1 && lastSeparator > 0) {
                filePath = path;
                path = path.substring(0, lastSeparator);
            }
            file = new File(path);
            // mkdirs returns false when the folders already exist; that value is replaced by
            // createNewFile's result when a file part was split off.
            ret = file.mkdirs();

            if (filePath != null) {
                file = new File(filePath);
                try {
                    // On IOException ret keeps the mkdirs result.
                    ret = file.createNewFile();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * 判断文件是否存在
     */
    private static boolean isFileExists(final File file) {
        return file != null && file.exists();
    }

}
