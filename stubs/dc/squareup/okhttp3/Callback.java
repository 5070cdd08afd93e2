// okhttp 3 under the package name that the uni-app runtime gives it; hands on to com.squareup.okhttp3:okhttp.
package dc.squareup.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
