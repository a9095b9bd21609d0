package com.qualara.ae.excelparser2;

import java.io.Closeable;
import java.util.Iterator;
import java.util.List;

/**
 * Reads the rows of one worksheet of a workbook, as the {@link ExcelConfiguration} selects them:
 * the header row (if any) first, then the data rows.
 */
public interface SSProcessor
  extends Closeable
{
  /**
   * Opens the configuration's file and selects the worksheet and range.
   */
  void init(ExcelConfiguration config);

  Iterator<SSRow> iterator();

  /**
   * @return the number of data rows the range holds (header excluded), after startRecord and
   *         maxRecordsCount
   */
  Long getRecordsCount();

  List<String> getWorksheetNames();
}
