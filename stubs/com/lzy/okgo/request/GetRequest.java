// Stand-in for the OkGo library (not served by any registry here): only the members the app calls.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import java.io.IOException;
import okhttp3.OkHttpClient;

/** A GET that really downloads: OkHttp on a background thread, callbacks on the main thread. */
public class GetRequest<T> extends Request<T, GetRequest<T>> {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public GetRequest(String url) {
        super(url);
    }

    @Override
    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            callback.onStart(this);
            Thread t = new Thread(() -> {
                okhttp3.Request req = new okhttp3.Request.Builder().url(url).build();
                Response<T> result;
                try (okhttp3.Response rsp = CLIENT.newCall(req).execute()) {
                    if (!rsp.isSuccessful()) throw new IOException("HTTP " + rsp.code() + " for " + url);
                    result = Response.success(callback.convertResponse(rsp));
                } catch (Throwable e) {
                    result = Response.error(e);
                }
                final Response<T> r = result;
                main.post(() -> {
                    if (r.isSuccessful()) callback.onSuccess(r);
                    else callback.onError(r);
                });
            }, "OkGo-get");
            t.start();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else main.post(start);
    }
}
