package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.jalmezo.towngamehelper.R;

/**
 * Обработчик пункта меню для вывода помощи из активити
 */

final public class HelpMenuHandler extends HelpLauncher
{
    private final Activity activity;

    /**
     * Конструктор
     * @param _activity     на каком активити решили вывести инструкцию
     * @param helpPage      страница помощи
     */
    public HelpMenuHandler(Activity _activity, String helpPage)
    {
        activity = _activity;
        // helpPage is declared in HelpLauncher; this class only assigns it.
        this.helpPage = helpPage;
    }

    /**
     * Вызвать help из меню
     *
     * @param item  параметры события из меню
     * @return      обработан ли пункт меню
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        switch (item.getItemId())
        {
        case R.id.action_help:
            result = openHelp(activity);
            break;
        default:
            // Other items return false so that they can be handled elsewhere.
            result = false;
            break;
        }
        return result;
    }

    /**
     * Создать меню
     * @param menu      указатель меню, который нужно надуть
     * @return          всегда true
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.menu_with_one_help, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }
}
