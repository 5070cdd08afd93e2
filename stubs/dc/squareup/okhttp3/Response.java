// okhttp 3 under the package name that the uni-app runtime gives it; hands on to com.squareup.okhttp3:okhttp.
package dc.squareup.okhttp3;

public final class Response {
    private final okhttp3.Response delegate;

    Response(okhttp3.Response delegate) {
        this.delegate = delegate;
    }

    public okhttp3.ResponseBody body() {
        return delegate.body();
    }
}
