/*
 * Base for the format producers, giving them one shared mapping from a cell style's horizontal
 * alignment to the data model's alignment type.
 */
package com.qualara.ae.excelparser2.formats;

import com.qualara.ae.excelparser2.SSCellStyle;
import com.qualara.datamodel.FormatAlignmentType;

abstract class FormatProducerSupport<T> implements FormatProducer<T>
{
  /**
   * Only left, center and right carry over; every other alignment, including general, becomes
   * AUTO.
   */
  protected FormatAlignmentType getFormatAlignmentType(SSCellStyle.Alignment alignment)
  {
    // A style without an alignment maps to AUTO here, because switching on a null enum throws a
    // NullPointerException.
    if (alignment == null)
    {
      return FormatAlignmentType.AUTO;
    }
    switch (alignment)
    {
      case ALIGN_LEFT:
        return FormatAlignmentType.LEFT;
      case ALIGN_CENTER:
        return FormatAlignmentType.CENTER;
      case ALIGN_RIGHT:
        return FormatAlignmentType.RIGHT;
      default:
        return FormatAlignmentType.AUTO;
    }
  }
}
