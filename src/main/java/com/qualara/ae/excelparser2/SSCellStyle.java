package com.qualara.ae.excelparser2;

/**
 * The part of a cell's style the parser reads: horizontal alignment and number format.
 */
public class SSCellStyle
{
  /**
   * Horizontal alignment, as Excel stores it.
   */
  public enum Alignment
  {
    ALIGN_GENERAL, ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT, ALIGN_FILL, ALIGN_JUSTIFY, ALIGN_CENTER_SELECTION, ALIGN_DISTRIBUTED
  }

  private final Alignment alignment;
  private final String formatString;
  private final int formatIndex;

  public SSCellStyle(Alignment alignment, String formatString, int formatIndex)
  {
    this.alignment = alignment;
    this.formatString = formatString;
    this.formatIndex = formatIndex;
  }

  public Alignment getAlignment()
  {
    return alignment;
  }

  public String getFormatString()
  {
    return formatString;
  }

  public int getFormatIndex()
  {
    return formatIndex;
  }
}
