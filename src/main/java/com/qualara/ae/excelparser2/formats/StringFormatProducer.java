package com.qualara.ae.excelparser2.formats;

import com.qualara.datamodel.StringFormat;

/**
 * Produces the {@link StringFormat} from the {@link CellContext}; currently
 * always returns {@code null}.
 *
 */
class StringFormatProducer
  extends FormatProducerSupport<StringFormat>
{

  /**
   * Always null, so callers must handle a missing string format.
   */
  @Override
  public StringFormat produce(CellContext context)
  {
    return null;
  }

}
