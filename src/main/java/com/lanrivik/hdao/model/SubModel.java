/*
 * Serializable holder for one sub-board. toString returns only the name, so an adapter that labels
 * items with toString shows names, and it returns null when no name is set.
 */
package com.lanrivik.hdao.model;

import java.io.Serializable;

/**
 * 版块下的子版块 model，发主题时选择 (id 作为 subid 发送)。
 */
public class SubModel implements Serializable {
    private int id;
    private int fid;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
