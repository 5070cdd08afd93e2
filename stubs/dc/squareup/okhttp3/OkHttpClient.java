// okhttp 3 under the package name that the uni-app runtime gives it; hands on to com.squareup.okhttp3:okhttp.
package dc.squareup.okhttp3;

public class OkHttpClient {
    private final okhttp3.OkHttpClient delegate = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(delegate.newCall(request.delegate));
    }
}
