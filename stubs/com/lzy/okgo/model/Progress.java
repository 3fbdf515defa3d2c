// Stand-in for the OkGo library (not served by any registry here): only the members the app calls.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;

    @Override
    public String toString() {
        return "Progress{currentSize=" + currentSize + ", totalSize=" + totalSize + ", fraction=" + fraction + "}";
    }
}
