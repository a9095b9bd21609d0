package com.qualara.ae.excelparser2;

import com.qualara.ae.excelparser.i18n.Messages;
import com.qualara.ae.excelparser2.hssf.HSSFProcessor;
import com.qualara.ae.excelparser2.xssf.XSSFProcessor;
import com.qualara.ae.iodatadef.parser.ParserException;
import com.qualara.utilities.i18n.LocMsg;
import com.qualara.utilities.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.POIXMLDocument;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Factory which helps with initializing the proper type of
 * {@link SSProcessor} based on the type of file provided.
 * 
 */
public final class SSProcessorFactory
{
  private static final Logger logger = LogManager
          .getLogger(SSProcessorFactory.class);
  
  /**
   * Creates the proper implementation of the {@link SSProcessor}
   * 
   * @param file
   *          The file which needs to be processed
   * @return The {@link SSProcessor} implementation
   */
  public static SSProcessor getProcessor(File file)
  {
    BufferedInputStream inputStream = null;
    boolean xlsx = false;
    boolean xls = false;
    try
    {
      inputStream = new BufferedInputStream(new FileInputStream(file));
      // Checked first because an OOXML workbook has a zip header, which the POIFS check would not
      // recognise.
      xlsx = POIXMLDocument.hasOOXMLHeader(inputStream);
      if (xlsx)
      {
        return new XSSFProcessor();
      }
      // Both header checks peek at the same stream; the BufferedInputStream supplies the
      // mark/reset support they rely on.
      xls = POIFSFileSystem.hasPOIFSHeader(inputStream);
      if (xls)
      {
        return new HSSFProcessor();
      }
    }
    catch(Exception e)
    {
      logger.error("Cannot determine the Excel file type", e);
    }
    finally
    {
      // Runs on every path, including the two returns; the processors are created without this
      // stream.
      IOUtils.close(inputStream);
    }
    // Reached when neither header matched or reading failed.
    throw new ParserException(new LocMsg(Messages.AEQAE0063E));
  }
}
