/*
 * Filter that places no restriction: it has an empty clause and description and is never active,
 * so AndFilter with it leaves the other side unchanged.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;

final public class EmptyFilter extends SqlFilter
{
  
  @Override
  public final String getWhereClause() { return new String() ; }

  @Override
  public final String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager) { return new String(); }
  
  @Override
  public boolean isActive()
  {
    return false;
  }

}
