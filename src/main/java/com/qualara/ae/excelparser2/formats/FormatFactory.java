package com.qualara.ae.excelparser2.formats;

import java.util.Arrays;
import java.util.List;

/**
 * Gives a cell's data model format: the first that a producer finds, decorated (currency, percent)
 * before number, date, time and string.
 */
public final class FormatFactory
{
  private static final List<FormatProducer<?>> PRODUCERS = Arrays.<FormatProducer<?>>asList(
    new DecoratedFormatProducer(), new NumberFormatProducer(), new DateFormatProducer(),
    new TimeFormatProducer(), new StringFormatProducer());

  private FormatFactory()
  {
  }

  /**
   * @return a DecoratedFormat, NumberFormat, DateFormat, TimeFormat or StringFormat, or null
   */
  public static Object getFormat(CellContext context)
  {
    for (FormatProducer<?> producer : PRODUCERS)
    {
      Object format = producer.produce(context);
      if (format != null)
      {
        return format;
      }
    }
    return null;
  }
}
