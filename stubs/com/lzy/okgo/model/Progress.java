package com.lzy.okgo.model;

/**
 * Stand-in for OkGo's Progress: bytes done, total bytes (-1 when unknown), the done fraction and
 * the speed in bytes per second.
 */
public class Progress {

    public long currentSize;
    public long totalSize = -1;
    public float fraction;
    public long speed;

    public Progress copy() {
        Progress p = new Progress();
        p.currentSize = currentSize;
        p.totalSize = totalSize;
        p.fraction = fraction;
        p.speed = speed;
        return p;
    }
}
