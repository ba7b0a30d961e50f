/*
 * Declares a closeable writer contract over OkHttp's framed types, with methods taking stream ids,
 * ErrorCode, Settings, Header lists, an okio Buffer with a length, raw bytes, and a flush. Every
 * method except s0 may throw IOException.
 */
package qb;

import com.squareup.okhttp.internal.framed.ErrorCode;
import com.squareup.okhttp.internal.framed.Header;
import com.squareup.okhttp.internal.framed.Settings;
import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface c_2 extends Closeable {
    void S() throws IOException;
    
    void m0(Settings values) throws IOException;
    
    void p(int id, ErrorCode code) throws IOException;
    
    void E(boolean flag, int id, okio.Buffer buffer, int length) throws IOException;
    
    int s0();
    
    void b(boolean flag, int first, int second) throws IOException;
    
    void f0(int id, ErrorCode code, byte[] data) throws IOException;
    
    void t0(boolean flag, boolean otherFlag, int id, int otherId, List<Header> entries) throws IOException;
    
    void e(int id, long amount) throws IOException;
    
    void flush() throws IOException;
    
    void y(Settings values) throws IOException;
}
