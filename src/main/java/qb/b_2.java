/*
 * Declares a closeable reader contract over OkHttp's framed types. x takes an a_2 callback,
 * returns a boolean and may throw IOException; a_2 declares callbacks taking stream ids,
 * ErrorCode, Settings, Header lists, okio sources and byte strings.
 */
package qb;

import com.squareup.okhttp.internal.framed.ErrorCode;
import com.squareup.okhttp.internal.framed.Header;
import com.squareup.okhttp.internal.framed.HeadersMode;
import com.squareup.okhttp.internal.framed.Settings;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public interface b_2 extends Closeable {
    
    public interface a_2 {
        /**
         * g is the only callback declared to throw, and only EOFException.
         */
        void g(boolean flag, int id, okio.BufferedSource source, int length) throws EOFException;
    
        void r(boolean flag, boolean otherFlag, int id, int otherId, List<Header> entries, HeadersMode kind);
    
        void p(int id, ErrorCode code);
    
        void q(boolean flag, Settings values);
    
        void f();
    
        void b(boolean flag, int first, int second);
    
        void s(int id, ErrorCode code, okio.ByteString data);
    
        void e(int id, long amount);
    
        void h(int id, int otherId, int value, boolean flag);
    
        void i(int id, int otherId, List<Header> entries);
        
    }
    
    boolean x(a_2 handler) throws IOException;
    
}
