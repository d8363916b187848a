package io;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

/**
 * Byte origin that callers must close; read returns a long count.
 */
public interface Source extends Closeable
{
    @Override
    void close() throws IOException;
    Timeout timeout();
    long read(Buffer sink, long byteCount) throws IOException;
}
