/*
 * Plain serializable holder with no logic; since vip defaults to false, the check counts as failed
 * until it is set.
 */
package com.lanrivik.hdao.model;

import java.io.Serializable;

/**
 * 图库解锁校验结果 model：vip 为 true 才算通过，message 为说明。
 */
public class CheckVipModel implements Serializable {
    private boolean vip;
    private String message;

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
