/*
 * Contract for a codec that is set up once through init with a DataCompressorSetup, then supplies
 * output streams and FsInputStream readers, reports its name and progress, and is released by
 * close.
 */
package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FsInputStream;

import java.io.OutputStream;

public interface DataCompressorCodec {

    public void init(DataCompressorSetup setup);

    public Class<?> getCodecClass();

    public OutputStream createOutputStream() throws DataCompressorCodecException;

    public OutputStream createBinaryOutputStream() throws DataCompressorCodecException;

    public FsInputStream createInputStream() throws DataCompressorCodecException;

    /**
     * Range-bounded reader; DataCompressorSetup defines STARTPOS and ENDPOS configuration keys
     * with matching names.
     */
    public FsInputStream createInputStream(long startPos, long endPos) throws DataCompressorCodecException;

    public boolean isSplittable();

    public boolean isSequenceFile();

    public float getProgress();

    public String getName();

    public void close();
}
