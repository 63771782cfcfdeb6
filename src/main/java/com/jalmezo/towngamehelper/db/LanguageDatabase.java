/*
 * Keeps the supported_languages table in lang_pck.db3, version 2, with one row per installed
 * language keyed by its Language index and holding a package version and word count. The
 * constructor opens a writable handle and ensures the table, logging rather than throwing on
 * failure, which can leave languageTable null; each method checks it and then returns an empty
 * result or does nothing. Reads go through getLanguages and are mapped by Language.fromIndex into
 * names, codes or a list, while saveLanguage upserts by _id and two methods delete rows. A schema
 * version change drops the table during getWritableDatabase, and the constructor's ensureTable
 * call that follows creates it again.
 */
package com.jalmezo.towngamehelper.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.jalmezo.towngamehelper.database.DatabaseTable;
import com.jalmezo.towngamehelper.database.SupportedLanguagesTable;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.LanguageInfo;

import java.util.ArrayList;
import java.util.List;

public final class LanguageDatabase extends BaseDatabase {
    private SQLiteDatabase database;
    private SupportedLanguagesTable languageTable;

    public LanguageDatabase(Context context) {
        super(context, "lang_pck.db3", 2);
        try {
            database = getWritableDatabase();

            languageTable = new SupportedLanguagesTable(database, context);
            languageTable.ensureTable();
        } catch (Exception e) {

            logError(e);
        }
    }

    /**
     * Saves English with package version 1, replacing the default word count with 98028; an
     * existing English row is updated rather than duplicated.
     */
    public final void addDefaultLanguage() {
        LanguageInfo defaultEnglish = new LanguageInfo(Language.ENGLISH.index, 1, LanguageInfo.defaultWordsCount);

        defaultEnglish.wordsCount = 98028;

        saveLanguage(defaultEnglish);
    }

    /**
     * Left empty because the table is made by ensureTable in the constructor.
     */
    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Any version change discards all stored languages, since the table is dropped and onCreate
     * adds nothing back; the constructor's ensureTable recreates it empty.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            DatabaseTable.dropTable("supported_languages", sqLiteDatabase, context);
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Opening a file written at a newer version drops the table in the same way.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            DatabaseTable.dropTable("supported_languages", sqLiteDatabase, context);
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Closes the handle and clears the table's reference before closing the base helper.
     */
    @Override
    public final synchronized void close() {
        if (database != null) {
            database.close();
        }
        if (languageTable != null) {
            languageTable.database = null;
        }

        super.close();
    }

    /**
     * Starts as an empty array and keeps it when there is no table or the query throws
     * SQLException.
     */
    public final LanguageInfo[] getLanguages() {
        LanguageInfo[] retVal = new LanguageInfo[] {};

        try {

            if (languageTable != null) {
                retVal = languageTable.getAllLanguages();
            }
        } catch (SQLException e) {

            logError(e);
            retVal = new LanguageInfo[] {};
        }

        return retVal;
    }

    /**
     * One name per stored language, from Language.toString, in the order getLanguages returns
     * them; empty when none are stored.
     */
    public final String[] getLanguageNames() {
        String[] langCodes;
        LanguageInfo langArray[] = getLanguages();

        if (langArray == null || langArray.length == 0) {
            langCodes = new String[] {};
        } else {

            langCodes = new String[langArray.length];

            int index = 0;
            for (LanguageInfo info : langArray) {

                Language languageByIdx = Language.fromIndex(info.languageIndex);

                langCodes[index] = languageByIdx.toString();
                ++index;
            }
        }

        return langCodes;
    }

    /**
     * Stored languages as Language values in getLanguages order; empty list when none are stored.
     */
    public final List<Language> getLanguageList() {
        List<Language> langArray = new ArrayList<>();
        LanguageInfo langInfoArray[] = getLanguages();

        if (langInfoArray != null && langInfoArray.length  != 0) {

            for (LanguageInfo info : langInfoArray) {
                final Language language = Language.fromIndex(info.languageIndex);
                langArray.add(language);
            }
        }

        return langArray;
    }


    /**
     * Same mapping as getLanguageNames, but each entry is the Language's code field.
     */
    public final String[] getLanguageCodes() {
        String[] langCodes;
        LanguageInfo langArray[] = getLanguages();

        if (langArray == null || langArray.length == 0) {
            langCodes = new String[]{};
        } else {
            langCodes = new String[langArray.length];

            int index = 0;
            for (LanguageInfo info : langArray) {

                Language languageByIdx = Language.fromIndex(info.languageIndex);

                langCodes[index] = languageByIdx.code;
                ++index;
            }
        }

        return langCodes;
    }

    /**
     * Upserts by _id: if a row with this languageIndex exists its version and word count are
     * updated, otherwise a row is inserted; saving English twice inserts once and then updates.
     */
    public final void saveLanguage(LanguageInfo language) {
        if (languageTable != null) {
            try {

                    SupportedLanguagesTable languageDatabase = languageTable;

                    if (languageDatabase.queryCount("select count(*) " +
                                    "from supported_languages where _id = ?",
                                            new String[] {String.valueOf(language.languageIndex)}) != 0) {

                        languageDatabase.getDatabase().execSQL("update supported_languages " +
                                        "set package_version = ?, words_count = ?" +
                                        "  where _id = ?",
                                new String[] {String.valueOf(language.version)
                                        , String.valueOf(language.wordsCount)
                                        , String.valueOf(language.languageIndex)});

                    } else {

                        // insert or ignore adds nothing if a row with this _id already exists, so
                        // no duplicate key error is raised.
                        languageDatabase.getDatabase().execSQL("insert or ignore into " +
                                        "supported_languages ("
                                        + "_id"
                                        + "," + "package_version"
                                        + ", "
                                        + "words_count"
                                        + "  )values (?, ?, ?)",
                                new String[] {
                                        String.valueOf(language.languageIndex),
                                        String.valueOf(language.version)
                                        , String.valueOf(language.wordsCount)
                                });
                    }
            } catch (SQLException e) {
                logError(e);
            }
        }
    }

    /**
     * Deletes the row with this index; an index with no row changes nothing.
     */
    public final void deleteLanguage(int languageIndex) {
        if (languageTable != null) {
            try {

                SQLiteDatabase db = languageTable.getDatabase();

                db.delete("supported_languages", "_id = ?",
                                            new String[]{String.valueOf(languageIndex)});
            } catch (SQLException e) {
                logError(e);
            }
        }
    }

    /**
     * Deletes every row except the one keyed by English's index, so English stays if it was
     * stored.
     */
    public final void deleteOtherLanguages() {
        if (languageTable != null) {
            try {

                SQLiteDatabase db = languageTable.getDatabase();

                db.delete("supported_languages", "_id != ?",
                        new String[]{String.valueOf(Language.ENGLISH.index)});
            } catch (SQLException e) {
                logError(e);
            }
        }
    }
}
