package io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

/**
 * Byte destination that callers must flush and close when done.
 */
public interface Sink extends Closeable, Flushable
{
    @Override
    void close() throws IOException;
    @Override
    void flush() throws IOException;
    Timeout timeout();
    void write(Buffer source, long byteCount) throws IOException;
}
