/*
 * Mutable message describing a capture result. It holds the file path, a type code, a done flag
 * and a taget string. Each field is set one at a time through its setter before the message is
 * posted.
 */
package com.syvilix.flyelephant.moment.Entity;

/**
 * 拍照/录像结果(EventBus消息); type 0 图片, 1 视频, 2 删除
 */
public class PhotoMessage {

    private String taget;
    private boolean takeDone;
    private String path;
    private int type;

    public String getTaget() {
        return taget;
    }

    public void setTaget(String taget) {
        this.taget = taget;
    }

    public boolean isTakeDone() {
        return takeDone;
    }

    public void setTakeDone(boolean takeDone) {
        this.takeDone = takeDone;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
