package qb;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

/**
 * Closeable. Every member except s0 is declared to throw IOException.
 */
public interface c_2 extends Closeable {
    void S() throws IOException;
    
    void m0(i_2 values) throws IOException;
    
    void p(int id, a_2 code) throws IOException;
    
    void E(boolean flag, int id, okio.Buffer buffer, int length) throws IOException;
    
    /**
     * The only member declared without a checked exception.
     */
    int s0();
    
    void b(boolean flag, int first, int second) throws IOException;
    
    void f0(int id, a_2 code, byte[] data) throws IOException;
    
    void t0(boolean flag, boolean otherFlag, int id, int otherId, List<d_2> entries) throws IOException;
    
    void e(int id, long amount) throws IOException;
    
    void flush() throws IOException;
    
    void y(i_2 values) throws IOException;
}
