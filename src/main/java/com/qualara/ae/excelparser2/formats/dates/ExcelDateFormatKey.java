/*
 * A hash key for a built-in format: two keys are equal only when both the index and the format
 * string match.
 */
package com.qualara.ae.excelparser2.formats.dates;

import java.util.Objects;

/**
 * A built-in Excel number format: its index and its format string.
 */
public final class ExcelDateFormatKey
{
  private final int formatIndex;
  private final String format;

  public ExcelDateFormatKey(int formatIndex, String format)
  {
    this.formatIndex = formatIndex;
    this.format = format;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ExcelDateFormatKey))
    {
      return false;
    }
    ExcelDateFormatKey other = (ExcelDateFormatKey) o;
    return formatIndex == other.formatIndex && Objects.equals(format, other.format);
  }

  @Override
  public int hashCode()
  {
    // Uses the same fields as equals, so equal keys hash alike; a null format string hashes as 0.
    return 31 * formatIndex + Objects.hashCode(format);
  }
}
