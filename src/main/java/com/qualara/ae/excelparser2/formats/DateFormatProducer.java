package com.qualara.ae.excelparser2.formats;

import com.qualara.datamodel.DateFormat;

/**
 * Produces the {@link DateFormat}; currently always returns {@code null}.
 *
 */
class DateFormatProducer
  extends FormatProducerSupport<DateFormat>
{

  /**
   * Always null, so callers must handle a missing date format.
   */
  @Override
  public DateFormat produce(CellContext context)
  {
    return null;
  }

}
