package com.lanrivik.library.network.owner;

import java.io.File;

/**
 * 类描述：待上传的文件
 */
public class UploadInfo {

    private String fileName;
    /**
     * The path the caller named, which for an asset is not the path of the file sent.
     */
    private String absolutePath;
    /**
     * fileName is kept separately, so it need not match file.getName().
     */
    private File file;

    /**
     * absolutePath has no getter, so only this class can read it.
     */
    public UploadInfo(String fileName, String absolutePath, File file) {
        this.fileName = fileName;
        this.absolutePath = absolutePath;
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }
}
