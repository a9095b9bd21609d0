package com.qualara.ae.excelparser2.formats;

import com.qualara.datamodel.TimeFormat;

/**
 * Produces the {@link TimeFormat}; currently always returns {@code null}.
 *
 */
class TimeFormatProducer
  extends FormatProducerSupport<TimeFormat>
{
  /**
   * Always null, so callers must handle a missing time format.
   */
  @Override
  public TimeFormat produce(CellContext context)
  {
    return null;
  }
}
