package com.qualara.ae.excelparser.formats;

import com.qualara.datamodel.NumberFormat;

/**
 * <p>Numbers are not currently generated.</p>
 */
class NumberFormatProducer extends FormatProducerSupport<NumberFormat> {
  // do nothing for now.
  @Override
  public NumberFormat produce(CellContext cellContext) {
    // Always null: no number format is produced for any cell.
    return null;
  }
}
