/*
 * Combines two filters into one conjunction, delegating clause and description building to each
 * side and joining only the non-empty parts.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;

final public class AndFilter extends SqlFilter
{
  private final SqlFilter left;
  private final SqlFilter right;

  public AndFilter(SqlFilter _left, SqlFilter _right)
  {
    left = _left;
    right = _right;
  }

  @Override
  public final String getWhereClause()
  {
    String left_clause = left.getWhereClause();
    String right_clause = right.getWhereClause();
    // An empty side adds nothing, so no dangling AND appears: "(is_capital = 1)" joined with ""
    // yields "(is_capital = 1)" alone.
    if (left_clause.length() != 0 && right_clause.length() != 0)
      return left_clause + " AND " + right_clause;
    else
      return left_clause + right_clause;
  }

  @Override
  public final String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager)
  {
    String left_description = left.getDescription(context, fragmentManager);
    String right_description = right.getDescription(context, fragmentManager);

    // The descriptions of both sides go on separate lines.
    if (left_description.length() != 0 && right_description.length() != 0)
      return left_description + "\n" + right_description;
    else
      return left_description + right_description;
  }

  @Override
  public boolean isActive()
  {
    // Active when either side is, since one non-empty side still yields a clause.
    return left.isActive() || right.isActive();
  }
}
