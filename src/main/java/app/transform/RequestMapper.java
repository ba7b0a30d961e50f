package app.transform;

import http.Call;
import http.Request;

/**
 * Single-method contract that turns each Request into a Call.
 */
public interface RequestMapper {
    Call map(Request request);
}
