package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.CityDatabase;
import com.jalmezo.towngamehelper.database.CountryFilter;
import com.jalmezo.towngamehelper.types.CityFilter;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.Language;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Фрагмент, реализующий окно со списком городов для выбора и просмотра
 */
public class FragmentListItems extends BaseInfoFragment
{
    /**
     * Обработчик событий об изменении фильтра условий выбора на диалоге
     */
    private final class FilterChangeListener implements OkCancelDialog.ResultCallback
    {
        /**
         * Serialized filter as it was when the dialog opened. onAccepted compares the dialog
         * result with it to decide whether to reload.
         */
        final private String prevFilterText;     /**< запомненные условия выбора до вызова диалога */
        final private FragmentListItems frag;

        /**
         * Both callers here pass the enclosing fragment as tnsList, so frag and the outer fields
         * used below (initialized, dataCache, filter) belong to the same object.
         */
        public FilterChangeListener(String filterText, FragmentListItems tnsList)
        {
            prevFilterText = filterText;
            frag = tnsList;
        }

        /**
         * Действие, выполняемое при положительной нажатии кнопки диалога
         *
         * @param dlgResult    строка с подтвержденными условиями выбора
         */
        @Override
        public void onAccepted(String dlgResult)
        {
            // With a null frag, accepting the dialog changes nothing.
            if (null != frag)
            {
                boolean needRefresh = true;

                // The parsed filter replaces the current one even when the text is unchanged.
                frag.filter = CityFilter.parse(dlgResult);

                // The serialized texts are compared as strings. Equal text clears initialized and
                // skips the reload; any difference marks the list for rereading.
                if (!dlgResult.equals(prevFilterText))
                    initialized = true;
                else                                    // на всякий случай - пока условия не изменились, заново не перечитываем
                    initialized = needRefresh = false;

                if (needRefresh)
                {
                    // On the first accepted change, the database source is created with the new
                    // filter. After that, only its settings are replaced.
                    if (null == dataCache)      // источник данных еще не создан
                        dataCache = CityDatabase.getInstance(getActivity(), getFragmentManager(), filter);       // источник данных (база данных городов)
                    else                        // БД уже есть - только обновляем условия выбора
                        dataCache.settings = filter;

                    // This reloads because initialized was set to true above. The filter is then
                    // saved under "AKLAC" only while countryFilterActive is false, and that flag
                    // is set only from a nonzero CBCI extra.
                    frag.refreshTowns(false);

                    // при активном фильтре по стране условия выбора не сохраняем
                    if (!frag.countryFilterActive)
                        AppSettings.saveGameState(filter, "AKLAC", getActivity());
                }
            }
        }

        /**
         * Действие, выполняемое при отмене диалога (нажатие кнопки "Отмена" или back на устройстве)
         */
        @Override
        public void onCancelled()
        {
            // ничего не делаем при отмене окна диалога
        }
    }

    private String filterText = "";               /**< строка введенных текущих букв (фильтра) для поиска начальных букв городов */
    /**
     * Once a count of zero stores a prefix here, any later prefix starting with it is not queried
     * again. The next nonzero count clears it.
     */
    private String emptyFilterText = "";          /**< строка введенных начальных букв с фильтром, по которым оказалось, что ничего не найдено */
    private ListView townsList = null;            /**< список для хранения результатов запроса */
    private ListCursorAdapter townsAdapter = null;/**< адаптер для использования в townsList */
    /**
     * Replaced by TownsLoadTask or by the country query; changeCursor closes the one it replaces.
     */
    private Cursor  townsCursor= null;            /**< Cursor, позволяющий адаптеру townsAdapter читать данные из таблицы БД */
    /**
     * Null when no load is pending. The task clears it itself when it finishes or is cancelled.
     */
    private TownsLoadTask townsTask = null;       /**< AsyncTask нужен для загрузки списка названий в новом потоке */
    private LinearLayout progressLayout;          /**< LinearLayout с индикатором загрузки */
    /**
     * Set only from a nonzero CBCI intent extra. It turns off country selection in the dialog and
     * the saving of the filter.
     */
    private boolean countryFilterActive = false;  /**< Флаг, отображающий, что в условиях фильра появился фильтр по стране */
    private TextView townsCountView;              /**< текстовое поле с числом найденных городов */

    /**
     * AsyncTask класс для загрузки данных из БД о списке городов
     */
    private final class TownsLoadTask extends AsyncTask<Object, Void, Object>
    {
        /**
         * Assigned to db.settings right before each query, so both queries use the filter the task
         * was created with, even if db.settings was replaced in between.
         */
        private final CityFilter filter;    /**< создаем экземпляр-копию фильтра условий выбора для перекопирования в базу данных */
        private final CityDatabase db;      /**< указатель на базу данных, используемый данным объектом */
        private int townCount;              /**< число городов, подходящее под фильтр условий */
        /**
         * Set by cancelTownsTask. Unlike cancel(), it still lets onPostExecute run, which then
         * releases the cursor instead of showing it.
         */
        boolean cancelled;                  /**< флаг отмены загрузки */
        /**
         * This task's own result. It becomes townsCursor only in onPostExecute, so a cancelled
         * task never touches the cursor shown or one loaded by a newer task.
         */
        private Cursor cursor;

        /**
         * Выполнение запроса в БД
         *
         * @param params    здесь не используется
         * @return          всегда null, результат запроса помещается в cursor
         */
        @Override
        protected Object doInBackground(Object... params)
        {
            // перед запросом БД еще раз проверить, нужно ли это делать
            if (!isCancelled() && !cancelled)
            {
                db.settings = filter;
                // The count comes first because queryCityPage takes it as an argument. filterText
                // is read at this moment, not when the task was created, so it may already hold a
                // newer prefix.
                townCount = db.countCities(filterText);
            }

            // перед запросом БД еще раз проверить, нужно ли это делать
            if (!isCancelled() && !cancelled)
            {
                db.settings = filter;
                // Written on the background thread. It is handed to the adapter only in
                // onPostExecute, on the UI thread.
                cursor = db.queryCityPage(filterText, townCount);
            }
            return null;
        }

        /**
         * Конструктор
         *
         * @param db        указатель на базу даных, по которой нужно выполнять запрос
         * @param filter    условия запроса
         */
        public TownsLoadTask(CityDatabase db, CityFilter filter)
        {
            this.db = db;
            this.filter = filter;
            cancelled = false;
            townCount = 0;
        }

        /**
         * Отобразить в интерфейсе факт загрузки данных в список
         */
        @Override
        protected void onPreExecute()
        {
            // progressLayout stays null until onCreateView has looked it up.
            if (progressLayout != null)
                progressLayout.setVisibility(View.VISIBLE);
            getActivity().setProgressBarIndeterminateVisibility(true);
        }

        /**
         * Выполнить обновление интерфейса после возврата из doInBackground
         * Получить курсор cursor и присоединить к адаптеру townsAdapter,
         * также вывести сколько городов нашлось
         *
         * @param result    всегда равно null
         */
        @Override
        protected void onPostExecute(Object result)
        {
            if (!cancelled)
            {
                // changeCursor closes the cursor shown until now.
                townsCursor = cursor;
                townsAdapter.changeCursor(townsCursor);
                if (progressLayout != null)
                    progressLayout.setVisibility(View.GONE);
                if (null != getActivity())
                {
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    if (null != townsList)
                    {
                        // The checked position referred to the previous cursor, so the
                        // single-choice selection is cleared.
                        int idx = townsList.getCheckedItemPosition();
                        townsList.setItemChecked(idx, false);
                    }
                    if (townsCountView != null)
                        if (townCount != 0)
                        {
                            // A nonzero count lifts the "nothing found" prefix guard in
                            // onTextChanged.
                            emptyFilterText = "";
                            townsCountView.setText(getActivity().getResources().getString(R.string.text_info_towns_count) + String.valueOf(townCount));
                        }
                        else
                        {
                            // Example: if "ab" finds nothing, typing "abc" is not queried again,
                            // while "b" is.
                            emptyFilterText = filterText;
                            townsCountView.setText(getActivity().getResources().getString(R.string.text_info_no_towns_found));
                        }
                }
                // Marks that no load is in progress.
                townsTask = null;
            }
            else
                releaseCursor();
        }

        /**
         * При аварийном завершении либо отмене запроса освободить все ресурсы курсора
         */
        @Override
        protected void onCancelled()
        {
            // After cancel(), AsyncTask calls this instead of onPostExecute, so the cursor loaded
            // for the cancelled request is closed here.
            releaseCursor();
        }

        private void releaseCursor()
        {
            if (cursor != null)
            {
                // Never handed to the adapter, so the list never reads it once closed.
                cursor.close();
                cursor = null;
            }
            // Cleared even when no cursor was loaded, but only while this task is the current
            // one, so a newer load can still be cancelled.
            if (townsTask == this)
                townsTask = null;
        }
    }

    /**
     * Запомнить фильтр условий выбора в bundle на случай полного окончания приложения
     *
     * @param bundle    хранилище данных
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // filter must not be null here. Its serialized text is stored under "SavedFilter".
        super.onSaveInstanceState(bundle);
        // сохранить текущий фильтр условий отбора под ключом SavedFilter
        bundle.putString("SavedFilter", filter.serialize());
    }

    /**
     * Создание фрагмента: подключить обработчик изменения фильтра с сохраненными условиями выбора
     *
     * @param savedInstanceState    сохраненное состояние
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reads the filter stored under the same "AKLAC" key that onAccepted writes.
        CityFilter savedFilter = AppSettings.loadGameState("AKLAC", getActivity());
        // The listener starts from the saved filter text, so accepting the dialog with those
        // settings unchanged does not reload the list.
        FilterDialog.rebind(getFragmentManager(), getActivity(), new FragmentListItems.FilterChangeListener(savedFilter.serialize(), this));
    }

    /**
     * Создать отображение фрагмента
     *
     * @param inflater      ощий ресурс типа "Служка для создания всего из тегов"
     * @param container     группа элементов на форме
     * @return              готовый просмотр списка городов
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list_items, container, false);
        townsList = (ListView)view.findViewById(R.id.allCities);
        townsCountView = (TextView) view.findViewById(R.id.textViewTownsCount);
        // Without a data source, nothing is wired up and the bare layout is returned.
        if (null != dataCache)
        {
            if (infoType == 2)          // список городов
            {
                townsAdapter = new CityCursorAdapter(getActivity(), townsList, filter.getLanguage(), dataCache);
                townsCountView.setVisibility(View.VISIBLE);
                TGHApplication.trackAppView(R.string.screen_dictionary_towns);
            }
            else if (infoType == 3)     // список стран
            {
                townsAdapter = new CityRowCursorAdapter(getActivity(), townsList, filter.getLanguage());
                townsCountView.setVisibility(View.GONE);
                // Nulled so that onPostExecute skips the count text for the country list.
                townsCountView = null;
                TGHApplication.trackAppView(R.string.screen_dictionary_countries);

                // панель фильтра для списка стран не нужна
                View filterSet = view.findViewById(R.id.filterSetLayout);
                if (null != filterSet)
                    filterSet.setVisibility(View.GONE);
            }
            else
            {
                Toast.makeText(getActivity(), R.string.error_toast_text_adapter_error, Toast.LENGTH_SHORT).show();
                return view;                                        /**** ВЫХОД ИЗ ФУНКЦИИ ********************************/
            }
            // A query error while attaching the adapter only shows a toast. The rest of the screen
            // is still set up.
            try
            {
                // подключаем адаптер к списку
                townsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                townsList.setAdapter(townsAdapter);
            }
            catch (SQLException e)
            {
                // ошибка в запросе !!!
                com.b.a.a_2.a(e);
                Toast.makeText(getActivity(), R.string.error_toast_text_database_query_error, Toast.LENGTH_SHORT).show();
            }
            progressLayout = (LinearLayout) view.findViewById(R.id.linlaHeaderProgress);

            final EditText enterLetters = (EditText) view.findViewById(R.id.enterLetters);
            if (infoType == 3)
                enterLetters.setHint(R.string.enter_country_letters_hint);
            enterLetters.addTextChangedListener(new TextWatcher()
                        {
                            /**
                             * Обработка событий при изменении содержимого
                             * Если пользователь изменил условия выбора, перестраиваем список
                             *
                             * @param text          строка со всем введенным текстом
                             * @param start         позиция, с которой начато изменение
                             * @param lengthBefore  число замененных символов
                             * @param lengthAfter   число новых символов
                             */
                            @Override
                            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
                            {
                                // если поле редактирования содержит введенные пользователем начальные символы новых городов - загружаем список городов
                                final String townPrefix = enterLetters.getText().toString().trim();
                                // Reload only for a non-empty trimmed prefix that differs from the
                                // current one and does not start with a prefix already known to
                                // find nothing. Clearing the field or adding spaces keeps the
                                // previous list. Text that holds that prefix elsewhere, such as
                                // "xab" after "ab", is queried.
                                if (!TextUtils.isEmpty(townPrefix) && (filterText.compareTo(townPrefix) != 0)
                                                && ((emptyFilterText.length() == 0) || !townPrefix.startsWith(emptyFilterText)))
                                {
                                    filterText = townPrefix;
                                    try
                                    {
                                        // force makes refreshTowns reread even when initialized is
                                        // false.
                                        refreshTowns(true);
                                        // For the city list, this runs before the background load
                                        // has finished.
                                        townsList.setSelection(0);
                                    }
                                    catch	(SQLException e)
                                    {
                                        // ошибка в запросе !!!
                                        com.b.a.a_2.a(e);
                                        Toast.makeText(getActivity(), R.string.error_toast_text_database_query_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            /**
                             * Не используется
                             *
                             * @param text          измененный текст
                             */
                            @Override
                            public void afterTextChanged(Editable text)
                            {
                            }

                            /**
                             * Не используется
                             *
                             * @param text              текст до изменения
                             * @param start             позиция, с которой начнется изменение
                             * @param lengthBefore      число заменяемых символов
                             * @param lengthAfter       число новых символов
                             */
                            @Override
                            public void beforeTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
                            {
                            }
                        }
            );

            View button = view.findViewById(R.id.buttonFilter);
            if (infoType == 2)
            {
                button.setOnClickListener(new View.OnClickListener()
                {
                    /**
                     * Обработка события по нажатию на кнопку вызова диалога с фильтром условий выбора на экран
                     *
                     * @param v     контрол, по которому нажали
                     */
                    @Override
                    public void onClick(View v)
                    {
                        // Kept as the previous text so onAccepted can tell whether anything
                        // changed.
                        String tempFilter = filter.serialize();
                        // Once the list is restricted by a country from the intent, the dialog
                        // offers no country choice.
                        boolean allowCountrySelection = !countryFilterActive;
                        // The dialog edits a copy made via serialize and parse, so the fragment's
                        // filter changes only through onAccepted.
                        CityFilter tempCopy = CityFilter.parse(filter.serialize());
                        FilterDialog filterDialog = new FilterDialog(new FilterChangeListener(tempFilter, FragmentListItems.this), tempCopy, getActivity(), allowCountrySelection);
                        filterDialog.show(getFragmentManager(), "DFC");
                    }
                });

                // нужно ли при открытии списка отфильтровать сразу по стране?
                Bundle extras = getActivity().getIntent().getExtras();
                if (extras != null)
                {
                    // getInt returns 0 for an absent key, and 0 means no country restriction.
                    int countryId = extras.getInt("CBCI");
                    if ((0 != countryId) && (null != dataCache))
                    {
                        countryFilterActive = true;
                        final String countryName = dataCache.getCountryLabel(countryId);
                        getActivity().setTitle(String.format(getActivity().getResources().getString(R.string.text_warning_about_select_by_country), countryName));
                    }
                }
            }
            else if (infoType == 3)
            {
                button.setVisibility(View.GONE);
                getActivity().setTitle(R.string.button_all_countries_mode);
            }
        }
        return view;
    }

    /**
     * Метод, реализующий собственно обновление списка на экране
     *
     * @param force     перечитать список, даже если условия не менялись
     */
    private void refreshTowns(boolean force)
    {
        if (null != dataCache)
        {
            // Only a RUNNING task is cancelled. A task that is still pending is not cancelled
            // here.
            if (null != townsTask)
                if (townsTask.getStatus() == android.os.AsyncTask.Status.RUNNING)
                    townsTask.cancel(true);
            if (infoType == 2)
            {
                // Reread when there is no cursor yet, when a filter change set initialized, or
                // when the caller forces it.
                if (townsCursor == null || initialized || force)
                {
                    // This also sets the old task's own cancelled flag, so even if it completes,
                    // its cursor is only released.
                    cancelTownsTask();    // остановить предыдущую загрузку перед запуском новой
                    townsTask = new TownsLoadTask(dataCache, filter);
                    // The result is ignored; onPostExecute swaps townsCursor into the adapter.
                    townsTask.execute((Object[]) null);     // будем игнорировать результат, адаптер перекопируем, когда дойдем до postExecute
                    View rootView = getView();
                    if (null != rootView)
                    {
                        View filtSet = rootView.findViewById(R.id.filterSetLayout);
                        if (null != filtSet)
                        {
                            // The panel is hidden while a country from the intent restricts the
                            // list and the current query is a CountryFilter. Otherwise it is
                            // rebuilt for the current filter.
                            if ((infoType == 3) || (countryFilterActive && (filter.getQuery() instanceof CountryFilter)))
                                filtSet.setVisibility(View.GONE);
                            else
                                setupFilterPanel(getActivity(), rootView, filter, getFragmentManager(), null);
                        }
                    }
                }
            }
            else if (infoType == 3)
            {
                if (townsCursor == null || initialized || force)
                {
                    // The country list is queried on the calling thread, without the task, and
                    // shown at once.
                    townsCursor = dataCache.queryCountries(filterText);
                    // changeCursor closes the cursor shown until now.
                    townsAdapter.changeCursor(townsCursor);
                    townsAdapter.setLanguage(filter.getLanguage());
                }
            }
            else
                Toast.makeText(getActivity(), R.string.error_toast_text_adapter_error, Toast.LENGTH_SHORT).show();
            // Cleared even when nothing was reread, so a later call without force reloads only
            // when no cursor exists.
            initialized = false;      // список уже перечитан
        }
    }

    /**
     * Функция, настраивающая панельку сверху экрана с фильтром условий выбора
     */
    public static void setupFilterPanel(final Context context, View view, final CityFilter filter, final android.support.v4.app.FragmentManager fm, final GameRecord gameRecord)
    {
        // This fragment passes a null gameRecord, so only the filter and language parts apply to
        // it.
        final View filtSet = view.findViewById(R.id.filterSetLayout);
        if (null != filtSet)
        {
            // перекрашиваем окно с фильтром, если играем на время с компьютером
            if ((null != gameRecord) && gameRecord.type == PlayerType.COMPUTER_TIME_GAME)
            {
                // Recolored only for a timed game against the computer. The warning text changes
                // only for MEDIUM and HARD; other difficulties keep the layout's text.
                filtSet.setBackgroundColor(context.getResources().getColor(R.color.color_green));
                TextView seflHelpWarning = (TextView) view.findViewById(R.id.textWarning);
                if (Difficulty.MEDIUM == gameRecord.difficulty)
                    seflHelpWarning.setText(R.string.time_game_medium_conditions);
                else if (Difficulty.HARD == gameRecord.difficulty)
                    seflHelpWarning.setText(R.string.time_game_hard_conditions);
            }

            boolean languageDiffers = (Language.getDefault() != filter.getLanguage());

            // The panel is shown when the query is active or the filter language differs from the
            // default. Otherwise it is hidden.
            if (filter.getQuery().isActive() || languageDiffers)
            {
                // показываем панель, по нажатию на которую выводятся условия выбора
                final ImageView imView = (ImageView) view.findViewById(R.id.imageViewArrow);
                filtSet.setVisibility(View.VISIBLE);
                filtSet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        // Inflating against a throwaway parent with attachToRoot false gives popupView
                        // layout params from the XML. The popup size is read from them below.
                        View popupView = layoutInflater.inflate(R.layout.popup_filtr_settings_watch, new LinearLayout(context), false);
                        TextView popupWarning = (TextView) popupView.findViewById(R.id.textViewPopupWarning);
                        if (null != popupWarning)
                        {
                            // The arrow shows the expanded icon while the popup is open and
                            // returns to the collapsed one on dismiss.
                            if (null != imView)
                                imView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_navigation_expand));
                            String conditions = filter.getQuery().getDescription(context, fm);

                            // добавить предупреждение о выборе другого языка
                            if (Language.getDefault() != filter.getLanguage())
                            {
                                // The newline is added only when there is text before the warning.
                                if (0 != conditions.length()) conditions += "\n";
                                final String warning = context.getString(R.string.text_warning_about_different_language);
                                conditions += String.format(warning, filter.getLanguage().toString());
                            }
                            // With no conditions, the popup keeps the layout's own text.
                            if (0 != conditions.length())
                                popupWarning.setText(context.getString(R.string.text_warning_about_conditions_title) + "\n" + conditions);
                            // Declare a new PopupWindow
                            PopupWindow popupWindow = new PopupWindow(context);
                            popupWindow.setFocusable(true);
                            popupWindow.setContentView(popupView);
                            // размеры попапа берем из разметки, если они заданы
                            final ViewGroup.LayoutParams params = popupView.getLayoutParams();
                            // Without params, the size falls back to 450 by 300 pixels.
                            if (params != null)
                            {
                                popupWindow.setWidth(params.width);
                                popupWindow.setHeight(params.height);
                            }
                            else
                            {
                                popupWindow.setWidth(450);
                                popupWindow.setHeight(300);
                            }
                            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss()
                                {
                                    if (null != imView)
                                        imView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_navigation_collapse));
                                }
                            });
                            // A background drawable is needed for the popup to close on outside
                            // touches and back on older platform versions.
                            popupWindow.setBackgroundDrawable(new BitmapDrawable());
                            popupWindow.showAsDropDown(filtSet);
                        }
                    }
                });
            }
            else
                filtSet.setVisibility(View.GONE);
        }
    }

    /**
     * Обновить список при возврате к фрагменту
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // Rereads only if there is no cursor yet or initialized is set.
        refreshTowns(false);
    }

    /**
     * Отмена таска на время разрушения активности
     */
    private void cancelTownsTask()
    {
        if (null != townsTask)
            if (townsTask.getStatus() == android.os.AsyncTask.Status.RUNNING)
            {
                // Set before waiting, so doInBackground skips its remaining query and the loaded
                // cursor is released instead of shown.
                townsTask.cancelled = true;
                try
                {
                    // Blocks the calling thread until the background work ends. Interruption,
                    // failure and cancellation all leave the task finished or cancelled, so they
                    // are ignored.
                    townsTask.get(); // дожидаемся завершения загрузки
                }
                catch (InterruptedException ignored)
                {
                }
                catch (ExecutionException ignored)
                {
                }
                catch (CancellationException ignored)
                {
                }
                // Either onPostExecute, seeing the cancelled flag, or onCancelled then releases
                // the loaded cursor.
                townsTask.cancel(true);
            }
    }

    /**
     * Освобождение ресурсов, захваченных фрагментом при уничтожении
     * Здесь у нас это освобождение курсора, заполняющего список городов
     */
    @Override
    public void onDestroy()
    {
        cancelTownsTask();
        // Detaches the cursor from the adapter and closes it before the base class continues.
        if (null != townsAdapter)
            townsAdapter.changeCursor(null);
        super.onDestroy();
    }
}
