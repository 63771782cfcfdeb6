/*
 * Restricts rows to a set of country ids held in one column, parsed once from a serialized string
 * at construction. An empty id set gives an empty clause and makes the filter inactive.
 * getDescription opens its own city database to turn the ids into country names and closes it
 * before returning.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;
import android.database.SQLException;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.SelectableCountry;
import com.jalmezo.towngamehelper.types.Language;

import java.util.Vector;

public final class CountryFilter extends SqlFilter
{
  /**
   * The column compared against the ids, qualified at query time with the inherited prefix.
   */
  private final String        column;
  private final Vector<Integer> countryIds;

  /**
   * The serialized ids are parsed by SelectableCountry.parseCountryIds; column_name is the column compared
   * against them.
   */
  public CountryFilter(String serialized_ids, String column_name)
  {
    column = column_name;
    countryIds = SelectableCountry.parseCountryIds(serialized_ids);
  }

  @Override
  public final String getWhereClause()
  {
    // No ids means no restriction, so the empty clause lets AndFilter and getAndClause drop this
    // filter.
    if (countryIds.size() == 0)
      return new String();

    return '(' + SelectableCountry.buildInClause(countryIds, prefix + column) + ')';
  }

  @Override
  public final String getDescription(Context context, android.support.v4.app.FragmentManager fragmentManager)
  {
    String result = "";
    CityDatabase db_helper = null;
    try
    {
      // If opening fails, db_helper stays null and the description is built without country names.
      db_helper = CityDatabase.openOrCreate(context, fragmentManager, new CityFilter(Language.getDefault()));
    }
    catch(SQLException uncaught)
    {
      // describe without the country names
    }
    if (countryIds.size() == 1)
    {
      // With one id and no database, result is still "" here, so nothing is appended after the
      // label.
      String country_name = db_helper != null? db_helper.getCountryLabel(countryIds.get(0)) : result;
      result = context.getString(R.string.text_select_one_counriy_description) + country_name;
    }
    else if (countryIds.size() != 0)
    {
      String countries = db_helper != null? db_helper.getCountryNameList(countryIds) : result;
      // The id count is formatted into the label, for example 3 for three selected countries.
      result = context.getString(R.string.text_select_counries_description, countryIds.size()) + countries;
    }

    if(db_helper != null)
    {
      db_helper.close();
    }
    return result;
  }
  
  @Override
  public boolean isActive()
  {
    return countryIds.size() != 0;
  }
}
