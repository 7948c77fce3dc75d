/*
 * Writes text files, copies an asset tree to disk, and reads a file as bytes or as Base64.
 * Failures are printed and swallowed rather than thrown: writes and copies stop silently, and
 * getFileBytes returns null.
 */
package com.valletor.utils;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    /**
     * 文本写入文件（覆盖），目录不存在时创建
     */
    public static void writeTxtToFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        // The result is ignored, so a directory that could not be created shows up as an
        // IOException when the file is opened.
        dir.mkdirs();
        // An existing file is truncated before the content is written.
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把assets中的目录（含子目录）复制到targetPath
     */
    public static void copyAssets(Context context, String assetDir, String targetPath) {
        try {
            // AssetManager.list returns only the names directly under assetDir, so each entry's
            // full path is rebuilt as assetDir/name.
            String[] names = context.getAssets().list(assetDir);
            new File(targetPath).mkdirs();
            for (String name : names) {
                String asset = assetDir + "/" + name;
                File target = new File(targetPath, name);
                // An entry that lists children is treated as a directory and copied recursively;
                // anything else is copied as a file in 8 KB chunks.
                if (context.getAssets().list(asset).length > 0) {
                    copyAssets(context, asset, target.getPath());
                } else {
                    try (InputStream in = context.getAssets().open(asset);
                         OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An IOException stops copying the current directory at the failing entry; a failure
            // inside a subdirectory ends only that subdirectory's copy, because the recursive call
            // catches it.
            e.printStackTrace();
        }
    }

    public static byte[] getFileBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 文件内容的Base64（不换行）
     */
    public static String encodeBase64File(File file) {
        return Base64.encodeToString(getFileBytes(file), Base64.NO_WRAP);
    }
}
