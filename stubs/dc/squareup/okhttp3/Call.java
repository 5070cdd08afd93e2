// okhttp 3 under the package name that the uni-app runtime gives it; hands on to com.squareup.okhttp3:okhttp.
package dc.squareup.okhttp3;

import java.io.IOException;

public final class Call {
    private final okhttp3.Call delegate;

    Call(okhttp3.Call delegate) {
        this.delegate = delegate;
    }

    public void enqueue(final Callback responseCallback) {
        delegate.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                responseCallback.onFailure(Call.this, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                responseCallback.onResponse(Call.this, new Response(response));
            }
        });
    }
}
