/*
 * Base class for format parsers. parse records the cell style's horizontal alignment and splits
 * its format string at ';' into positive, negative, zero and text sections, which subclasses read
 * through the protected getters. Sections that are not present stay null, and the alignment stays
 * ALIGN_GENERAL until parse runs.
 */
package com.qualara.ae.excelparser2.formats.traits.parsers;

import com.qualara.ae.excelparser2.SSCell;
import com.qualara.ae.excelparser2.SSCellStyle;
import com.qualara.ae.excelparser2.formats.CellContext;
import com.qualara.ae.excelparser2.formats.traits.ExcelCellFormat;

abstract class ExcelParserSupport
  implements ExcelFormatParser, ExcelCellFormat
{
  private SSCellStyle.Alignment horizontalAlignment = SSCellStyle.Alignment.ALIGN_GENERAL;

  private String positiveFormat = null;
  private String negativeFormat = null;
  private String zeroFormat = null;
  private String textFormat = null;

  protected ExcelParserSupport()
  {
    // intentionally empty
  }
  
  @Override
  public SSCellStyle.Alignment getHorizontalAlignment()
  {
    return horizontalAlignment;
  }

  @Override
  public ExcelCellFormat parse(CellContext context)
  {
    SSCell cell = context.getCell();
    SSCellStyle style = cell.getCellStyle();
    horizontalAlignment = style.getAlignment();

    String formatString = style.getFormatString();
    // split without a limit drops trailing empty sections, e.g. "0;-0;;" yields two parts; the
    // format string must not be null.
    String[] formatParts = formatString.split(";");

    if (formatParts.length == 1)
    {
      positiveFormat = formatParts[0];
    }

    if (formatParts.length == 2)
    {
      positiveFormat = formatParts[0];
      // With two sections, the zero section reuses the positive one.
      zeroFormat = formatParts[0];
      negativeFormat = formatParts[1];
    }

    if (formatParts.length == 3)
    {
      positiveFormat = formatParts[0];
      negativeFormat = formatParts[1];
      zeroFormat = formatParts[2];
    }

    // More than four parts sets no section.
    if (formatParts.length == 4)
    {
      positiveFormat = formatParts[0];
      negativeFormat = formatParts[1];
      zeroFormat = formatParts[2];
      textFormat = formatParts[3];
    }

    return this;
  }

  protected String getPositiveFormat()
  {
    return positiveFormat;
  }

  protected String getNegativeFormat()
  {
    return negativeFormat;
  }

  protected String getZeroFormat()
  {
    return zeroFormat;
  }

  protected String getTextFormat()
  {
    return textFormat;
  }
}
