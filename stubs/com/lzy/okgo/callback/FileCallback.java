// Stand-in for the OkGo library (not served by any registry here): only the members the app calls.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import okhttp3.ResponseBody;

/** Streams the body into destFileDir/destFileName; onSuccess is left to the caller. */
@SuppressWarnings("rawtypes")
public abstract class FileCallback implements Callback<File> {
    private final String destFileDir;
    private final String destFileName;
    private final Handler main = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override public void onStart(Request<File, ? extends Request> request) {}

    @Override public void onError(com.lzy.okgo.model.Response<File> response) {}

    @Override public void downloadProgress(Progress progress) {}

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File dir = new File(destFileDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // A null destFileName throws here, unlike OkGo, which then takes the name from the
        // response or the URL.
        File file = new File(dir, destFileName);
        ResponseBody body = response.body();
        if (body == null) throw new IOException("empty body");
        long total = body.contentLength();
        long done = 0, last = 0;
        byte[] buf = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                long now = SystemClock.uptimeMillis();
                if (now - last >= 300) { // now and then
                    last = now;
                    post(done, total);
                }
            }
        }
        post(done, total < 0 ? done : total); // always once at the end
        return file;
    }

    private void post(long current, long total) {
        final Progress p = new Progress();
        p.currentSize = current;
        p.totalSize = total;
        p.fraction = total > 0 ? (float) current / total : 0f;
        main.post(() -> downloadProgress(p));
    }
}
