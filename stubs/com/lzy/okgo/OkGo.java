// Stand-in for the OkGo library (not served by any registry here): only the members the app calls.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public final class OkGo {
    private OkGo() {}

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
