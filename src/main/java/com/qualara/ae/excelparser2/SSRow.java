package com.qualara.ae.excelparser2;

import java.util.ArrayList;

/**
 * A row, represented by a list of cells.
 *
 */
public class SSRow
  extends ArrayList<SSCell>
{
  /**
   * Kept fixed because rows are serializable through ArrayList, and changing it stops older
   * serialized rows from loading.
   */
  private static final long serialVersionUID = 2035213502394260857L;
}
