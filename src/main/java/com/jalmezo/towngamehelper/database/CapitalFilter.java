/*
 * Restricts rows to capitals through the is_capital column; it takes no settings and always
 * reports itself active. Its clause ignores prefix, so the column is used unqualified.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;

import com.jalmezo.towngamehelper.R;

public final class CapitalFilter extends SqlFilter
{
  public CapitalFilter()
  {
  }

  @Override
  public final String getWhereClause()
  {
    return "(is_capital = 1)";
  }

  @Override
  public final String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager)
  {
    return context.getString(R.string.text_select_only_capitals_desc);
  }
  
  @Override
  public boolean isActive()
  {
    return true;
  }
}
