package com.qualara.ae.excelparser2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;

/**
 * Reads a cell range such as "A1:C10" (absolute markers "$" allowed).
 */
public final class RangeSelector
{
  private static final Pattern RANGE = Pattern
    .compile("\\$?([A-Za-z]{1,3})\\$?(\\d+):\\$?([A-Za-z]{1,3})\\$?(\\d+)");

  private RangeSelector()
  {
  }

  /**
   * @return the range with its corners in order (first row/column not after the last), or null if
   *         the text is not a range
   */
  public static CellRangeAddress createRange(String range)
  {
    Matcher m = range == null ? null : RANGE.matcher(range.trim());
    if (m == null || !m.matches())
    {
      return null;
    }
    int row1 = Integer.parseInt(m.group(2)) - 1;
    int row2 = Integer.parseInt(m.group(4)) - 1;
    if (row1 < 0 || row2 < 0)
    {
      return null;
    }
    int col1 = CellReference.convertColStringToIndex(m.group(1));
    int col2 = CellReference.convertColStringToIndex(m.group(3));
    return new CellRangeAddress(Math.min(row1, row2), Math.max(row1, row2), Math.min(col1, col2),
      Math.max(col1, col2));
  }
}
