package qb;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.util.List;

/**
 * Closeable, so each instance should be closed when no longer used.
 */
public interface b_2 extends Closeable {
    
    public interface a_2 {
        /**
         * The only callback declared to throw a checked exception, and then only EOFException.
         */
        void g(boolean flag, int id, okio.BufferedSource source, int length) throws EOFException;
    
        void r(boolean flag, boolean otherFlag, int id, int otherId, List<d_2> entries, e_2 kind);
    
        void p(int id, qb.a_2 code);
    
        void q(boolean flag, i_2 values);
    
        void f();
    
        void b(boolean flag, int first, int second);
    
        void s(int id, qb.a_2 code, okio.ByteString data);
    
        void e(int id, long amount);
    
        void h(int id, int otherId, int value, boolean flag);
    
        void i(int id, int otherId, List<d_2> entries);
        
    }
    
    /**
     * May throw IOException. The handler receives the callbacks declared in a_2.
     */
    boolean x(a_2 handler) throws IOException;
    
}
