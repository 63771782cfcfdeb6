/*
 * Extends the table base with rows that carry per-language name, wiki and sort columns, following
 * the xx_name, xx_wiki, xx_sort pattern listed in LanguageColumns. The static readers take one
 * language's value from a positioned cursor, and fillTown combines them with coordinates and
 * population to fill a LocalizedTexts object. loadLocalizedNames queries only the requested
 * languages' name columns and turns the non-empty ones into LanguageOption entries.
 */
package com.jalmezo.towngamehelper.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;
import com.jalmezo.towngamehelper.types.LanguageOption;
import com.jalmezo.towngamehelper.types.LocalizedTexts;

import java.util.ArrayList;

public abstract class NamedItemTable<ItemType> extends DatabaseTable<ItemType>
{
  public NamedItemTable(SQLiteDatabase already_open_database, Context context)
  {
    super(already_open_database, context);
  }
  
  /**
   * Each constant names the three columns for one language; Language reaches them through its
   * columns field.
   */
  public enum LanguageColumns 
  {
    ENGLISH("en_name", "en_wiki", "en_sort"),
    RUSSIAN("ru_name", "ru_wiki", "ru_sort"),
    DUTCH("nl_name","nl_wiki", "nl_sort"),
    GERMAN("de_name","de_wiki", "de_sort"),
    FRENCH("fr_name","fr_wiki", "fr_sort"),
    SWEDISH("sv_name","sv_wiki", "sv_sort"),
    ITALIAN("it_name","it_wiki", "it_sort"),
    SPANISH("es_name","es_wiki", "es_sort"),
    POLISH("pl_name","pl_wiki", "pl_sort"),
    VIETNAMESE("vi_name","vi_wiki", "vi_sort"),
    PORTUGUESE("pt_name","pt_wiki", "pt_sort");

    public final String nameColumn;
    public final String wikiColumn;
    public final String sortColumn;
    
    LanguageColumns(String name_col, String wiki_col, String sort_col)
    {
      nameColumn = name_col;
      wikiColumn = wiki_col;
      sortColumn = sort_col;
    }
  }
  
  public static String readName(Cursor cursor, Language language, Context context) throws SQLException
  {
    validateCursor(cursor, context);
    // Reads from the cursor's current row; the language's name column must be in the cursor's
    // projection.
    return cursor.getString(cursor.getColumnIndex(language.columns.nameColumn));
  }
  
  public static String readWiki(Cursor cursor, Language language, Context context) throws SQLException
  {
    validateCursor(cursor, context);
    
    // A NULL wiki cell becomes an empty string, so callers need no null check.
    if(!cursor.isNull(cursor.getColumnIndex(language.columns.wikiColumn)))
      return cursor.getString(cursor.getColumnIndex(language.columns.wikiColumn));
    else
      return new String();
  }
  
  static public void fillTown(LocalizedTexts town, Cursor c, Language language, Context c_context) throws SQLException
  {
    validateCursor(c, c_context);
    
    town.latitude = c.getFloat(c.getColumnIndex("latitude"));
    town.longitude = c.getFloat(c.getColumnIndex("longitude"));
    town.population = c.getLong(c.getColumnIndex("population"));
    town.id = c.getInt(c.getColumnIndex("_id"));

    town.setName(language, NamedItemTable.readName(c, language, c_context));
    
    // For any other language both the English and that language's wiki values are stored; for
    // English the call below alone covers it.
    if(language != Language.ENGLISH)
      town.setWiki(Language.ENGLISH, NamedItemTable.readWiki(c, Language.ENGLISH, c_context)); // also store the English version
    
    town.setWiki(language, NamedItemTable.readWiki(c, language, c_context));
  }


  
  /**
   * Returns this row's names in the requested languages, leaving out the base language, null or
   * empty names and languages whose column is absent. No row with row_id gives an empty list.
   */
  public final ArrayList<LanguageOption> loadLocalizedNames(int row_id, LanguageInfo[] languages, Language base_language)
  {
    checkOpen();
    
    SQLiteDatabase db = getDatabase();
    
    // select the name column of every requested language
    StringBuilder query_names = new StringBuilder();
    query_names.append("select ");
    
    int idx = 0;
    for(LanguageInfo language : languages)
    {
      query_names.append(Language.fromIndex(language.languageIndex).columns.nameColumn);
      // Commas go only between columns, so two languages give "select en_name, ru_name from ...".
      if(idx+1 != languages.length)
        query_names.append(", ");
      ++idx;
    }
    query_names.append(" from ").append(getTableName()).append(" where _id = ?");
    
    Cursor alt_names = db.rawQuery(query_names.toString(), new String [] { String.valueOf(row_id) });
    ArrayList<LanguageOption> result = new ArrayList<LanguageOption>();
    
    if (alt_names.moveToFirst())
    {
      for(LanguageInfo language : languages)
      {
        int column_idx = alt_names.getColumnIndex(Language.fromIndex(language.languageIndex).columns.nameColumn);
        // getColumnIndex returns -1 for a name not in the result set, and such a language is
        // skipped.
        if(column_idx != -1) // column may be missing
        {
          String value = alt_names.getString(column_idx);
          if(value != null && value.length() != 0)
          {
            // The base language is left out even when it has a name: with base RUSSIAN and both
            // ru_name and en_name filled, only the English option is returned.
            if(Language.fromIndex(language.languageIndex) != base_language) // skip the base language
              result.add(new LanguageOption(Language.fromIndex(language.languageIndex), value));
          }
        }
      }
    }
    
    // Closed whether or not a row was found; with no row the list stays empty.
    alt_names.close();
    
    return result;
  }
}
