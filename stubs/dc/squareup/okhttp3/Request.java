// okhttp 3 under the package name that the uni-app runtime gives it; hands on to com.squareup.okhttp3:okhttp.
package dc.squareup.okhttp3;

public final class Request {
    final okhttp3.Request delegate;

    private Request(okhttp3.Request delegate) {
        this.delegate = delegate;
    }

    public static class Builder {
        private final okhttp3.Request.Builder delegate = new okhttp3.Request.Builder();

        public Builder url(String url) {
            delegate.url(url);
            return this;
        }

        public Builder post(RequestBody body) {
            delegate.post(body.delegate);
            return this;
        }

        public Request build() {
            return new Request(delegate.build());
        }
    }
}
