package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FsInputStream;

import java.io.OutputStream;

/**
 * Implementations wrap one compression algorithm for both writing and reading. When isSplittable
 * returns true, createInputStream(start, end) and getInputSplitBuilder let several readers
 * cover parts of the same data in parallel.
 */
public interface DataCompressorCodec {
  /**
   * Every other method takes no settings of its own, so whatever a codec needs to build its
   * streams has to arrive through these setup parameters.
   */
  public void init(DataCompressorSetup params);

  /**
   * Gets the class of the corresponding codec
   */
  public Class<?> getCodecClass();

  /*
   * Get a OutputStream for write data into with compress
   */
  public OutputStream createOutputStream() throws DataCompressorCodecException;

  /*
   * Get a OutputStream for write binary data without compress
   */
  public OutputStream createBinaryOutputStream() throws DataCompressorCodecException;

  /*
   * Get a FsInputStream for reading the data
   */
  public FsInputStream createInputStream() throws DataCompressorCodecException;

  /*
   * Get a FsInputStream that is already advanced by as much as specified in the
   * start parameter and ends at the absolute position end (the only caller passes
   * offset + length, and DataCompressorSetup names the pair STARTPOS/ENDPOS)
   */
  public FsInputStream createInputStream(long start, long end)
      throws DataCompressorCodecException;

  /*
   * This method returns true if the codec creates a binary stream that can be
   * split and accessed by multiple readers/writers in parallel.
   */
  public boolean isSplittable();

  /*
   * This method returns true if the codec creates the stream in a
   * SequenceFile format with a Key->Value pair format.
   */
  public boolean isSequenceFile();

  /*
   * Return a number between 0 and 1 that denotes the amount of data that has
   * been processed so far, where a 1.0 represents the job has completed and
   * 0.0 represents that the job has just started. Note that this is not a
   * completion percentage, but a raw progress value that is returned.
   */
  public float getProgress();

  /*
   * Get the name of the compressor algorithm that is represented by this codec
   */
  public String getName();

  /**
   * Perform any cleanup operations the codec should perform before returning
   * control to the caller
   */
  public void close();

  /**
   * Acquire the builder object on behalf of the codec, which helps the
   * underlying infrastructure refine the splitting logic while it distributes
   * the workload.
   *
   * @return the CompressedFileInputSplitBuilder of this codec
   */
  public CompressedFileInputSplitBuilder getInputSplitBuilder();
}
