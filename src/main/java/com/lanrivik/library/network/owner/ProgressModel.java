package com.lanrivik.library.network.owner;

/**
 * 类描述：上传进度
 */
public class ProgressModel {

    private long totalSize;
    private long completedSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    /**
     * Adds the bytes just written to the running total.
     */
    public void addCompletedSize(int size) {
        // completedSize only grows and is never reset, so a new upload needs a new model.
        this.completedSize += size;
    }
}
