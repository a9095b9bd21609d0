/*
 * Opens .xls files for the shared workbook processing by wrapping a read-only POI file system in
 * an HSSFWorkbook.
 */
package com.qualara.ae.excelparser2.hssf;

import com.qualara.ae.excelparser2.WorkbookProcessorSupport;

import java.io.File;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.NPOIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Reads Excel 97-2003 workbooks (.xls).
 */
public class HSSFProcessor
  extends WorkbookProcessorSupport
{
  @Override
  protected Workbook openWorkbook(File file)
    throws Exception
  {
    // The true flag opens the file read-only; if building the workbook fails, the file system is
    // closed before the error is rethrown, so the file handle is released.
    NPOIFSFileSystem fs = new NPOIFSFileSystem(file, true);
    try
    {
      return new HSSFWorkbook(fs);
    }
    catch (Exception | Error e)
    {
      fs.close();
      throw e;
    }
  }
}
