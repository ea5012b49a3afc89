/*
 * Holds one page of a board's topic list as DataEntity rows that have plain getters and setters.
 * Besides the fields read from the reply, each row carries an isExit flag that marks whether it
 * has been opened. A row's fid and tid are what AppConfig.getDetailByTwoId takes to build the
 * detail path for the same post.
 */
package com.lanrivik.hdao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 版块的帖子列表 model ({"data":[...]})，字段名即 JSON 字段名。
 */
public class Subject implements Serializable {
    /**
     * Stays null until it is set, so readers check it before iterating.
     */
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * 一个帖子（列表中的一行）。id 与 tid 指同一个帖子：id 为数字，tid 为地址中用的字符串。
     */
    public static class DataEntity implements Serializable {
        private int id;
        private int fid;
        private String tid;
        private String title;
        private String content;
        private String username;
        /**
         * A 1-based index into MappingConfig.imageIds, so a value of 3 picks imageIds[2], which is
         * R.mipmap.image3.
         */
        private int bbsbigimage;
        private String created_at;
        private int replies;
        //是否已经点开看过
        private boolean isExit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getFid() {
            return fid;
        }

        public void setFid(int fid) {
            this.fid = fid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getBbsbigimage() {
            return bbsbigimage;
        }

        public void setBbsbigimage(int bbsbigimage) {
            this.bbsbigimage = bbsbigimage;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getReplies() {
            return replies;
        }

        public void setReplies(int replies) {
            this.replies = replies;
        }

        public boolean isExit() {
            return isExit;
        }

        /**
         * Starts false for each new row, because a boolean field defaults to false.
         */
        public void setExit(boolean exit) {
            isExit = exit;
        }

        @Override
        public String toString() {
            // Lists every field except isExit.
            return "DataEntity{" +
                    "id=" + id +
                    ", fid=" + fid +
                    ", tid='" + tid + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", username='" + username + '\'' +
                    ", bbsbigimage=" + bbsbigimage +
                    ", created_at='" + created_at + '\'' +
                    ", replies=" + replies +
                    '}';
        }
    }
}
