package com.qualara.ae.excelparser2;

import com.qualara.utilities.strings.StringUtils;

/**
 * Abstract implementation of the {@link SSProcessor} which holds the
 * {@link ExcelConfiguration} and some shared helpers.
 *
 */
public abstract class SSProcessorSupport
  implements SSProcessor
{
  /**
   * Stays null until init is called.
   */
  private ExcelConfiguration excelConfiguration = null;

  @Override
  public void init(ExcelConfiguration config)
  {
    this.excelConfiguration = config;
  }

  protected ExcelConfiguration getExcelConfiguration()
  {
    return excelConfiguration;
  }

  /**
   * Remove control characters from string
   * 
   * @param input
   *          The input string
   * @return The string without control characters
   */
  protected String removeCtrlChars(String input)
  {
    // A null input is returned as null rather than passed on.
    return (input == null) ? null : StringUtils.removeCtrlChars(input);
  }
  
  /**
   * Calculates the intersection of two intervals in [min, max] format.
   * Example: [0, 60], [10, 20] has an intersection in interval [10, 20]
   * i.e. 10.
   * <p>
   * If two intervals don't intersect, this function will return 0
   * 
   * @param min1
   *          The minimum of the first interval
   * @param max1
   *          The maximum of the first interval
   * @param min2
   *          The minimum of the second interval
   * @param max2
   *          The maximum of the second interval
   * @return The intersection number
   */
  protected long intersection(long min1, long max1, long min2, long max2)
  {
    // Worked example: [0, 60] and [10, 20] give max(0, 10) = 10 and min(60, 20) = 20, so the
    // result is 10.
    final long lowerMin = Math.max(min1, min2);
    final long upperMax = Math.min(max1, max2);
    // Intervals that only touch, such as [0, 5] and [5, 9], give 0, and disjoint intervals never
    // give a negative value.
    return upperMax > lowerMin ? upperMax - lowerMin : 0L;
  }
}
