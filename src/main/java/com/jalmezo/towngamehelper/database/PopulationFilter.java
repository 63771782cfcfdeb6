/*
 * Restricts a numeric column to an open range whose bounds come from a GridSize: range.columns is
 * the lower bound and range.rows the upper, and zero on either side leaves that side unbounded.
 * Description and clause test the same cases in the same order, so the text shown matches the
 * condition.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.GridSize;

public final class PopulationFilter extends SqlFilter
{
  private final GridSize range;
  private final String          column;

  public PopulationFilter(GridSize range, String column)
  {
    super();
    this.range = range;
    this.column = column;
  }

  @Override
  public final String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager)
  {
    String result = new String();
    if (range.columns != 0 && range.rows != 0)
      result = String.format(context.getResources().getString(R.string.text_select_population_range_description), range.columns, range.rows);
    else if (range.columns != 0)
      result = String.format(context.getResources().getString(R.string.text_select_population_min_description), range.columns);
    else if (range.rows != 0)
      result = String.format(context.getResources().getString(R.string.text_select_population_max_description), range.rows);
    return result;
  }

  @Override
  public final String getWhereClause()
  {
    String result = new String();
    // Both bounds are strict: columns 1000 and rows 50000, with an empty prefix and column
    // "population", give "(population > 1000  and population < 50000)".
    if (range.columns != 0 && range.rows != 0)
      result = "(" + prefix + column + " > " + String.valueOf(range.columns) + " " + " and " + prefix + column + " < " + String.valueOf(range.rows) + ")";
    else if (range.columns != 0)
      result = "(" + prefix + column + " > " + String.valueOf(range.columns) + ")";
    else if (range.rows != 0)
      result = "(" + prefix + column + " < " + String.valueOf(range.rows) + ")";
    return result;
  }

  @Override
  public boolean isActive()
  {
    // Inactive only when both bounds are zero, which is exactly when the clause is empty.
    return range.rows != 0 || range.columns != 0;
  }
}
