/*
 * Mirrors the nested search reply: SeachResult wraps a DataBean, which holds the list of DocsBean
 * hits. No field is filled by default, so data and docs stay null until set, and readers have to
 * walk data, then docs, and check each level. Unlike Subject rows, fid and tid are kept as strings
 * here.
 */
package com.lanrivik.hdao.model;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果 model ({"data":{"docs":[...]}})；fid 和 tid 都是字符串。
 */
public class SeachResult implements Serializable {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Sits between the root and the hit list only to match the data wrapper in the reply.
     */
    public static class DataBean implements Serializable {
        private List<DocsBean> docs;

        public List<DocsBean> getDocs() {
            return docs;
        }

        public void setDocs(List<DocsBean> docs) {
            this.docs = docs;
        }
    }

    /**
     * One hit. Its fid string has to be parsed to an int before it can be used with AppConfig
     * builders that take an int, such as getDetailByTwoId.
     */
    public static class DocsBean implements Serializable {
        private String fid;
        private String tid;
        private String title;
        private String content;
        private String created_at;
        private String username;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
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

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
