package com.qualara.ae.excelparser.formats;

import com.qualara.datamodel.TimeFormat;

/**
 * <p>Times are currently not supported.</p>
 */
class TimeFormatProducer extends FormatProducerSupport<TimeFormat> {
  // do nothing for now.
  @Override
  public TimeFormat produce(CellContext cellContext) {
    // Always null: no time format is produced for any cell.
    return null;
  }
}
