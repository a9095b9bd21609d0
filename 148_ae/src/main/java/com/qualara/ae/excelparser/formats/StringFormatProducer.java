package com.qualara.ae.excelparser.formats;

import com.qualara.datamodel.StringFormat;

/**
 * <p>Strings are not currently generated.</p>
 */
class StringFormatProducer extends FormatProducerSupport<StringFormat> {
  // do nothing for now.
  @Override
  public StringFormat produce(CellContext cellContext) {
    // Always null: no string format is produced for any cell.
    return null;
  }
}
