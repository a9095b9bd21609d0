/*
 * Opens .xlsx files for the shared workbook processing as a read-only OPC package wrapped in an
 * XSSFWorkbook.
 */
package com.qualara.ae.excelparser2.xssf;

import com.qualara.ae.excelparser2.WorkbookProcessorSupport;

import java.io.File;

import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads Office Open XML workbooks (.xlsx).
 */
public class XSSFProcessor
  extends WorkbookProcessorSupport
{
  @Override
  protected Workbook openWorkbook(File file)
    throws Exception
  {
    OPCPackage pkg = OPCPackage.open(file, PackageAccess.READ);
    try
    {
      return new XSSFWorkbook(pkg);
    }
    catch (Exception | Error e)
    {
      // revert() closes the package without saving anything, which releases the file when building
      // the workbook fails; the error is then rethrown unchanged.
      pkg.revert();
      throw e;
    }
  }
}
