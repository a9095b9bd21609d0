package com.qualara.ae.excelparser.formats;

import com.qualara.datamodel.DateFormat;

/**
 * <p>Dates are currently not supported.</p>
 */
class DateFormatProducer extends FormatProducerSupport<DateFormat> {
  // do nothing for now.
  @Override
  public DateFormat produce(CellContext cellContext) {
    // Always null: no date format is produced for any cell.
    return null;
  }
}
