/*
 * Base for composable SQL filters: each yields a condition text, empty when it restricts nothing,
 * a user-facing description and an active flag.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;

public abstract class SqlFilter
{
  /**
   * Package-visible qualifier that some subclasses put before column names; empty leaves them
   * bare.
   */
  String prefix = new String();
  private int active = 0;
  
  private int limit = 0;

  public SqlFilter()
  {
  }

  public abstract String getWhereClause(); // condition for a WHERE clause, empty if none

  public final String getAndClause()
  {
    // Adds " AND " only before a non-empty condition, so the result can follow an existing WHERE.
    String wclause = getWhereClause();
    if (wclause.length() != 0)
      return " AND " + wclause;
    else
      return wclause;
  }

  public abstract String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager);
  
  abstract public boolean isActive();
}
