package com.qualara.ae.excelparser2.formats;

import com.qualara.datamodel.NumberFormat;

/**
 * Produces the {@link NumberFormat}; currently always returns {@code null}.
 *
 */
class NumberFormatProducer
  extends FormatProducerSupport<NumberFormat>
{

  /**
   * Always null, so callers must handle a missing number format.
   */
  @Override
  public NumberFormat produce(CellContext context)
  {
    return null;
  }

}
