package com.qualara.ae.datacompressordef;

import java.io.IOException;
import java.util.List;

/**
 * Builds input splits for compressed files. Splitting is left to the codecs,
 * since each codec knows how its data can be divided.
 *
 */
public interface CompressedFileInputSplitBuilder {

  /**
   * Given a list of files, construct a list of splits which is suitable for the
   * underlying codec that classes implementing this interface will support.
   * It's the responsibility of the codec class to make the appropriate split.
   *
   * @param jobCtx The job context.
   * @param files The list of file paths to generate splits from.
   *
   * @return List of the input splits needed to access all file data.
   * @throws IOException if any issue retrieving the data.
   */
  List getInputSplitList(Object jobCtx, Object files) throws IOException;

}
