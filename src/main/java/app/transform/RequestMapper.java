/*
 * Maps an OkHttp Request to a Call that can be executed or enqueued.
 */
package app.transform;

import okhttp3.Call;
import okhttp3.Request;

public interface RequestMapper {
    Call map(Request request);
}
