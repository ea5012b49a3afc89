/*
 * Static file helpers that report failure through a boolean or an empty string instead of throwing
 * IOException. Writers first create missing parent directories through makeParent, copyFile feeds
 * a FileInputStream into saveInputStreamToFile, and every stream is closed in a finally block
 * through close, which swallows close errors.
 */
package com.lanrivik.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 类描述：文件读写工具类
 */
public class FileUtils {

    private static final String CHARSET = "utf-8";

    /**
     * 创建目录，已存在时不做任何事
     */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        // True for an existing directory; false if mkdirs fails or a plain file already holds that
        // path.
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * 删除文件或整个目录
     *
     * @return 是否已删除
     */
    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles returns null for a plain file, so only directories recurse; children are
        // emptied depth-first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Results of child deletions are ignored; a child that stayed behind makes this delete
        // return false.
        return file.delete();
    }

    /**
     * 复制文件，目标目录不存在时先创建
     */
    public static boolean copyFile(String sourcePath, String targetPath) {
        try {
            // A missing source throws FileNotFoundException, an IOException, and becomes false;
            // otherwise saveInputStreamToFile closes the stream.
            return saveInputStreamToFile(new FileInputStream(sourcePath), targetPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 把输入流写入文件，写完后关闭输入流
     *
     * @return 是否写入成功
     */
    public static boolean saveInputStreamToFile(InputStream inputStream, String targetPath) {
        File target = new File(targetPath);
        // A failed mkdirs is not checked here; it surfaces as an exception from FileOutputStream
        // and a false result.
        makeParent(target);
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The input stream is closed even on failure, so callers must not reuse it.
            close(inputStream);
            close(outputStream);
        }
    }

    /**
     * 写入文本
     *
     * @param append true时追加到文件末尾，否则覆盖
     * @return 是否写入成功
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        makeParent(file);
        Writer writer = null;
        try {
            // append=false truncates the file, and the text is encoded as UTF-8 whatever the
            // platform charset.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), CHARSET);
            writer.write(content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    /**
     * 读取文本，文件不存在或读取失败时返回空字符串
     */
    public static String readFileToString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            // Decodes all bytes at once, so multi-byte UTF-8 characters split across buffer reads
            // stay intact.
            return outputStream.toString(CHARSET);
        } catch (IOException e) {
            return "";
        } finally {
            close(inputStream);
        }
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
