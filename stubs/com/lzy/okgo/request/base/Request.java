// Stand-in for the OkGo library (not served by any registry here): only the members the app calls.
package com.lzy.okgo.request.base;

import com.lzy.okgo.callback.Callback;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    // Here the tag is only stored; nothing cancels requests by it.
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public abstract void execute(Callback<T> callback);
}
