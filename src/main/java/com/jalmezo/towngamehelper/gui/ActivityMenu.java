/*
 * Shows one of several choice menus, selected by the "MENU_MODE" string extra, and launches the
 * game, load, dictionary, helper and results screens from its buttons. onCreate reads the mode,
 * picks a layout and uses the inner MenuBuilder to fill up to four numbered choice slots.
 * selectChoice makes one slot current, and setText, setOnClick, disable and the add methods then
 * act on that slot, so each of those calls must follow a selectChoice. The static helpers
 * openMenu, startGame, startNewGame and startTimedGame build intents that carry a "GM" player
 * code; startNewGame and startTimedGame first remove any saved game for that mode. In the
 * timed-game menu the userNameView field is shared: every difficulty button writes its text to the
 * stored local user, and onResume reads the stored name back into it.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.db.AppSettingsDatabase;
import com.jalmezo.towngamehelper.db.GameSessionStore;
import com.jalmezo.towngamehelper.database.SavedGamesTable;
import com.jalmezo.towngamehelper.database.UsersTable;
import com.jalmezo.towngamehelper.types.Difficulty;
import com.jalmezo.towngamehelper.types.GameRecord;
import com.jalmezo.towngamehelper.types.PlayerType;

public class ActivityMenu extends AdSupportActivity {
    /**
     * Each constant travels as its name in the MENU_MODE extra: openMenu writes toString() and
     * onCreate parses it with valueOf. Renaming a constant therefore changes the string that
     * callers must send, and an unknown name makes valueOf throw IllegalArgumentException.
     */
    public static enum MenuMode{
        MENU_GAME,
        MENU_COMPUTER_GAME_FREE,
        MENU_GAME_ON_TIME,
        MENU_USER_GAME_ON_DEVICE,
        MENU_DIRECTORIES,
        MENU_GAME_HELPER,
        MENU_RESULTS,
        SKIP_MENU
    }

    /**
     * Set only in the MENU_GAME_ON_TIME branch of onCreate and null in every other mode, which is
     * why the click handlers and onResume check it before use.
     */
    private EditText userNameView;
    /**
     * Receives the options-menu callbacks below, and MenuBuilder.setHelpPage writes its helpPage
     * field, so the help entry follows the menu mode chosen in onCreate.
     */
    private final MenuHandler optionsMenu = new MenuHandler(this);

    @Override    
    public boolean onOptionsItemSelected(MenuItem item) {
        return optionsMenu.onOptionsItemSelected(item);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return optionsMenu.onCreateOptionsMenu(menu);
    }

    /**
     * Works as a cursor over the four choice slots in the current layout. titleView is the slot
     * picked by the last selectChoice and stays null until the first one, so setText, setOnClick,
     * disable, addAfterTitle and addBeforeTitle throw NullPointerException if they are called
     * before any slot is chosen.
     */
    private final class MenuBuilder {
        private TextView titleView;

        private RelativeLayout parentLayout;
        
        public MenuBuilder(){
            // Uses the activity's findViewById, so it must be created after setContentView, and
            // the layout's menuParent view must be a RelativeLayout or the cast fails.
            parentLayout = (RelativeLayout)findViewById(R.id.menuParent);
        }

        /**
         * Makes the chosen slot visible, so slots that are never selected keep the visibility that
         * the layout gives them.
         */
        private void showTitle(TextView _titleView) {
            this.titleView = _titleView;
            titleView.setVisibility(View.VISIBLE);
        }

        /**
         * Copies the width and height from the view's current layout params, so the view must
         * already have params set; a view inflated with a null parent has none, and
         * getLayoutParams() would return null. The view is placed right of the current slot and
         * top-aligned with it. The 10dp gap is converted to pixels with the display density, so at
         * density 2.0 it becomes 20px. A view can have only one parent, so adding the same view
         * twice throws IllegalStateException.
         */
        public final MenuBuilder addAfterTitle(View view) {
            RelativeLayout.LayoutParams memoLayoutParams = new
                    RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            memoLayoutParams.addRule(RelativeLayout.RIGHT_OF, titleView.getId());
            memoLayoutParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            memoLayoutParams.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            parentLayout.addView(view, memoLayoutParams);
            return this;
        }

        /**
         * Mirror of addAfterTitle: the view goes left of the current slot, top-aligned, with a
         * 10dp right margin.
         */
        public final MenuBuilder addBeforeTitle(View view) {
            RelativeLayout.LayoutParams memoLayoutParams = new
                    RelativeLayout.LayoutParams(view.getLayoutParams().width, view.getLayoutParams().height);
            memoLayoutParams.addRule(RelativeLayout.LEFT_OF, titleView.getId());
            memoLayoutParams.addRule(RelativeLayout.ALIGN_TOP, titleView.getId());
            memoLayoutParams.rightMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
            parentLayout.addView(view, memoLayoutParams);
            return this;
        }

        /**
         * Ids 1 to 4 map to textViewChose1 to textViewChose4. Any other id matches no case and
         * leaves the previous slot current, so later calls keep changing that earlier slot.
         */
        public final MenuBuilder selectChoice(int uniqueChoiceId){
            switch(uniqueChoiceId){
                case 1:
                    showTitle((TextView) parentLayout.findViewById(R.id.textViewChose1));
                    break;
                case 2:
                    showTitle((TextView) parentLayout.findViewById(R.id.textViewChose2));
                    break;
                case 3:
                    showTitle((TextView) parentLayout.findViewById(R.id.textViewChose3));
                    break;
                case 4:
                    showTitle((TextView) parentLayout.findViewById(R.id.textViewChose4));
                    break;
            }
            return this;
        }

        /**
         * Sets both the on-screen heading, when the layout has a main_title view, and the activity
         * title. It does not depend on the current slot, so it may be called before selectChoice.
         */
        public final MenuBuilder setTitleRes(int uniqueLabelId) {
            TextView mainTitle = (TextView) findViewById(R.id.main_title);
            if (mainTitle != null) {
                mainTitle.setText(uniqueLabelId);
            }
            setTitle(uniqueLabelId);

            return this;
        }

        /**
         * Writes straight into the shared MenuHandler and does not use titleView, so, as in the
         * directories menu, it can come before the first selectChoice.
         */
        public final MenuBuilder setHelpPage(String helpPage) {
            optionsMenu.helpPage = helpPage;
            return this;
        }

        /**
         * Applies to the slot chosen by the most recent selectChoice.
         */
        public final MenuBuilder setText(int uniqueLabelId) {
            titleView.setText(uniqueLabelId);
            return this;
        }
        
        public final MenuBuilder setOnClick(View.OnClickListener onClickListener) {
            titleView.setOnClickListener(onClickListener);
            return this;
        }

        /**
         * The slot stays visible but takes no clicks; in the results menu, slots 1 and 3 are
         * disabled and get no listener.
         */
        public final MenuBuilder disable() {
            titleView.setEnabled(false);
            return this;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MenuMode menuMode;

        // With no extras, only the default layout is set: no slots are filled, no title or help
        // page is set, and no ad controller is created.
        Bundle extras = getIntent().getExtras();  
        if (extras == null) {
            setContentView(R.layout.activity_menu);
        } else {
            // If extras exist but hold no MENU_MODE key, getString returns null and valueOf throws
            // NullPointerException.
            menuMode = MenuMode.valueOf(extras.getString("MENU_MODE"));
            if (menuMode == MenuMode.MENU_GAME) {
                setContentView(R.layout.activity_menu_game);
            } else {
                setContentView(R.layout.activity_menu);
            }

            // Created after setContentView because it is handed the content view; SKIP_MENU still
            // reaches this line before it finishes.
            this.adController = new BannerAdHelper(findViewById(android.R.id.content), ActivityMenu.this);

            final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Two-choice menus use different choice slots in landscape and portrait.
            final int SECOND_OPTION = isLandscape ? 2 : 1;
            // In landscape the two choices go to slots 2 and 4; in portrait they go to slots 1 and
            // 2.
            final int THIRD_OPTION = isLandscape ? 4 : 2;

            switch (menuMode) {
            case MENU_GAME:
                // Set simple title.
                MenuBuilder gameMenu = new MenuBuilder()
                .setTitleRes(R.string.text_main_screen_game)
                .setHelpPage("game");
                TGHApplication.trackAppView(R.string.screen_select_game_mode);
                gameMenu
                .selectChoice(1)
                .setText(R.string.button_time_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button starts a new ActivityMenu on top of this one with the chosen
                        // mode, so Back returns to this game-type menu.
                        openMenu(MenuMode.MENU_GAME_ON_TIME, ActivityMenu.this);
                    }
                })
                .selectChoice(2)
                .setText(R.string.menu_button_comp_free_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMenu(MenuMode.MENU_COMPUTER_GAME_FREE, ActivityMenu.this);
                    }
                })
                .selectChoice(3)
                .setText(R.string.menu_button_user_game_on_devise)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMenu(MenuMode.MENU_USER_GAME_ON_DEVICE, ActivityMenu.this);
                    }
                });
                break;
            case MENU_COMPUTER_GAME_FREE:
                // Set simple title.
                MenuBuilder computerGameMenu = new MenuBuilder()
                .setTitleRes(R.string.menu_button_comp_free_game)
                .setHelpPage("game_computer");
                TGHApplication.trackAppView(R.string.screen_select_game_action);
                computerGameMenu
                .selectChoice(1)
                .setText(R.string.button_continue_computer_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_game_with_comp);
                        // Continuing opens ActivityGame with only the computer "GM" code and does
                        // not call setNewGameFlag, unlike startGame.
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityGame.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("GM", PlayerType.COMPUTER.code);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                })
                .selectChoice(2)
                .setText(R.string.button_new_computer_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_new_computer_game);

                        // If the saved-state flag for the computer source is false, startNewGame
                        // deletes the stored game and sets that flag to true before starting. If
                        // the flag is already true, startGame launches at once without deleting
                        // anything.
                        if (!AppSettings.isGameStateSaved(
                                PlayerType.COMPUTER.getSourceCode(), ActivityMenu.this)) {
                            startNewGame(PlayerType.COMPUTER, ActivityMenu.this);
                        } else {
                            startGame(PlayerType.COMPUTER, ActivityMenu.this);
                        }
                    }
                })
                .selectChoice(3)
                .setText(R.string.button_load_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_load_computer_game);

                        // The load screen gets the same "GM" code, so it knows which player type's
                        // saved games to work on.
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityLoadGame.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("GM", PlayerType.COMPUTER.code);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
                break;
            case MENU_GAME_ON_TIME:
                // Inflating with a null parent drops the root layout params from the XML, so
                // explicit WRAP_CONTENT params are set here; addBeforeTitle reads them in
                // landscape.
                final View userNameItem = getLayoutInflater().inflate(R.layout.item_user_name, null);
                RelativeLayout.LayoutParams lp = new
                        RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                userNameItem.setLayoutParams(lp);
                // Each help icon is 40dp wide and opens a DifficultyInfoDialog with the
                // description for its level; all three share the tag "DIALOG_QUESTION".
                final View questionImage1 = getLayoutInflater().inflate(R.layout.item_difficulty_question, null);
                questionImage1.setLayoutParams(new
                        RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
                questionImage1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DifficultyInfoDialog df = new DifficultyInfoDialog(R.string.easy_description);
                        df.show(getSupportFragmentManager(), "DIALOG_QUESTION");
                    }
                });
                final View questionImage2 = getLayoutInflater().inflate(R.layout.item_difficulty_question, null);
                questionImage2.setLayoutParams(new
                        RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
                questionImage2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DifficultyInfoDialog df = new DifficultyInfoDialog(R.string.medium_description);
                        df.show(getSupportFragmentManager(), "DIALOG_QUESTION");
                    }
                });
                final View questionImage3 = getLayoutInflater().inflate(R.layout.item_difficulty_question, null);
                questionImage3.setLayoutParams(new
                        RelativeLayout.LayoutParams((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
                questionImage3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DifficultyInfoDialog df = new DifficultyInfoDialog(R.string.hard_description);
                        df.show(getSupportFragmentManager(), "DIALOG_QUESTION");
                    }
                });

                // The timed menu fills slots 2, 3 and 4 in both orientations, for easy, medium and
                // hard.
                final MenuBuilder timedGameMenu = new MenuBuilder()
                        .setTitleRes(R.string.button_time_game)
                        .setHelpPage("time_game");
                TGHApplication.trackAppView(R.string.screen_time_game_menu);
                // Slot 2 must be current before either branch below, because both position views
                // relative to titleView.
                timedGameMenu.selectChoice(2);

                // In landscape the easy help icon sits left of slot 2 and the name field goes left
                // of slot 3 later. In portrait the name field is centred above slot 2 and the icon
                // sits to its right.
                if (isLandscape) {
                    timedGameMenu.addBeforeTitle(questionImage1);
                } else {
                    // Place the user name field above the first difficulty choice.
                    final RelativeLayout.LayoutParams memoLayoutParams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The outer class reads the builder's private titleView and parentLayout
                    // directly to add a rule (ABOVE) that the builder has no method for.
                    memoLayoutParams.addRule(RelativeLayout.ABOVE, timedGameMenu.titleView.getId());
                    memoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);        // Center horizontally.
                    memoLayoutParams.bottomMargin = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10, ActivityMenu.this.getResources().getDisplayMetrics());
                    timedGameMenu.parentLayout.addView(userNameItem, memoLayoutParams);
                    timedGameMenu.addAfterTitle(questionImage1);
                }

                // These text and listener calls apply to slot 2, the easy choice.
                timedGameMenu.setText(R.string.menu_button_5min_game_easy)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_new_easy_game);

                        // Handle edit field user name save.
                        if (userNameView != null) {
                            AppSettingsDatabase.getInstance(ActivityMenu.this)
                                    .updateUserName(UsersTable.LOCAL_USER_1_ID, userNameView.getText().toString());
                        }

                        startTimedGame(Difficulty.EASY, ActivityMenu.this);
                    }
                })
                .selectChoice(3);

                // Slot 3 is now current, so the landscape name field goes left of the medium
                // choice.
                if (isLandscape) {
                    timedGameMenu.addBeforeTitle(userNameItem);
                }

                // Each difficulty saves the typed name under LOCAL_USER_1_ID before starting, so
                // whichever button is pressed stores the current text.
                timedGameMenu.addAfterTitle(questionImage2)
                .setText(R.string.menu_button_5min_game_medium)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userNameView != null) {
                            AppSettingsDatabase.getInstance(ActivityMenu.this)
                                    .updateUserName(UsersTable.LOCAL_USER_1_ID, userNameView.getText().toString());
                        }

                        TGHApplication.trackEventFromResource(R.string.event_hit_new_medium_game);
                        startTimedGame(Difficulty.MEDIUM, ActivityMenu.this);
                    }
                })
                .selectChoice(4)
                .addAfterTitle(questionImage3)
                .setText(R.string.menu_button_5min_game_hard)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (userNameView != null) {
                            AppSettingsDatabase.getInstance(ActivityMenu.this)
                                    .updateUserName(UsersTable.LOCAL_USER_1_ID, userNameView.getText().toString());
                        }

                        TGHApplication.trackEventFromResource(R.string.event_hit_new_hard_game);
                        startTimedGame(Difficulty.HARD, ActivityMenu.this);
                    }
                });

                // Looked up only after userNameItem has been added to the layout in both
                // orientations. From here on the field is non-null, which turns on the name saving
                // in the click handlers and the reload in onResume.
                userNameView = (EditText) findViewById(R.id.userName);
                // Fills the field with the stored name for LOCAL_USER_1_ID.
                userNameView.setText(AppSettingsDatabase.getInstance(this)
                        .getUser(UsersTable.LOCAL_USER_1_ID).userName);
                break;
            // Same three actions as the computer menu, with PlayerType.USER in place of COMPUTER.
            case MENU_USER_GAME_ON_DEVICE:
                // Set simple title.
                MenuBuilder userGameMenu = new MenuBuilder()
                .setTitleRes(R.string.menu_button_user_game_on_devise)
                .setHelpPage("game_user");
                TGHApplication.trackAppView(R.string.screen_select_game_action);
                userGameMenu
                .selectChoice(1)
                .setText(R.string.button_continue_user_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_game_with_user);
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityGame.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("GM", PlayerType.USER.code);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                })
                .selectChoice(2)
                .setText(R.string.button_new_user_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_new_user_game);

                        // Same flag check as the computer branch: delete and start when the flag
                        // is false, otherwise start directly.
                        if (!AppSettings.isGameStateSaved(
                                PlayerType.USER.getSourceCode(), ActivityMenu.this)) {
                            startNewGame(PlayerType.USER, ActivityMenu.this);
                        } else {
                            startGame(PlayerType.USER, ActivityMenu.this);
                        }
                    }
                })
                .selectChoice(3)
                .setText(R.string.button_load_game)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_load_user_game);

                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityLoadGame.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("GM", PlayerType.USER.code);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
                break;
            case MENU_DIRECTORIES:
                // Set simple title.
                MenuBuilder directoriesMenu = new MenuBuilder()
                .setTitleRes(R.string.text_main_screen_info);
                TGHApplication.trackAppView(R.string.screen_select_dictionary);
                // The help page is set before the first selectChoice, which works because
                // setHelpPage does not use the current slot.
                directoriesMenu
                .setHelpPage("dictionary")
                .selectChoice(SECOND_OPTION)
                .setText(R.string.button_all_cities_mode_text)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityShowAll.class);

                        Bundle bundle = new Bundle();
                        // The cities button sends INFO_TYPE 2 and the countries button below sends
                        // 3; ActivityShowAll receives only this number.
                        bundle.putInt("INFO_TYPE", 2);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                })
                .selectChoice(THIRD_OPTION)
                .setText(R.string.button_all_countries_mode)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityShowAll.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("INFO_TYPE", 3);
                        intent.putExtras(bundle);

                        startActivity(intent);
                    }
                });
                break;
            case MENU_GAME_HELPER:
                // Set simple title.
                MenuBuilder gameHelperMenu = new MenuBuilder()
                .setTitleRes(R.string.text_main_screen_game_help);
                TGHApplication.trackAppView(R.string.screen_select_game_helper_action);
                gameHelperMenu
                .setHelpPage("game_helper_mode")
                .selectChoice(SECOND_OPTION)
                .setText(R.string.button_continue_game_helper_mode_text)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_continue_game_helper);
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityGameHelper.class);
                        startActivity(intent);
                    }
                })
                .selectChoice(THIRD_OPTION)
                .setText(R.string.button_new_game_helper_mode_text)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TGHApplication.trackEventFromResource(R.string.event_hit_button_new_game_helper);
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityGameHelper.class);
                        // Only the new-helper path sets the new-game flag before launching; the
                        // continue path above starts ActivityGameHelper without it.
                        AppSettings.setNewGameFlag(ActivityMenu.this);
                        startActivity(intent);
                    }
                });
                break;
            case MENU_RESULTS:
                // Set simple title.
                MenuBuilder resultsMenu = new MenuBuilder()
                .setTitleRes(R.string.text_main_screen_results);
                // Uses the same screen-tracking id and, below, the same help page as the
                // game-helper menu.
                TGHApplication.trackAppView(R.string.screen_select_game_helper_action);
                resultsMenu
                .setHelpPage("game_helper_mode")
                .selectChoice(1)
                .setText(R.string.menu_button_statistiks)
                .disable()
                .selectChoice(2)
                .setText(R.string.menu_button_games_results)
                .setOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityMenu.this.getApplicationContext(), ActivityResultsList.class);
                        startActivity(intent);
                    }
                })
                .selectChoice(3)
                .setText(R.string.menu_button_www_results)
                .disable();
                break;
            // The layout and ad controller are already set up when finish() is called, and the
            // case then falls through to default and does nothing more.
            case SKIP_MENU:
                finish();
            default:
                break;
            }
        }
    }

    /**
     * Removes any saved timed game, then opens ActivityGame with the timed "GM" code and the
     * difficulty's string form under "GAME_DIFF". FLAG_ACTIVITY_CLEAR_TOP closes any activities
     * above an existing ActivityGame in the task, so the game does not stack on an older one. The
     * new-game flag is set before the launch.
     */
    public static void startTimedGame(Difficulty difficulty, Activity context) {
        deleteSavedGame(PlayerType.COMPUTER_TIME_GAME, context);

        Intent intent = new Intent(context, ActivityGame.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        AppSettings.setNewGameFlag(context);
        bundle.putInt("GM", PlayerType.COMPUTER_TIME_GAME.code);
        bundle.putString("GAME_DIFF", difficulty.toString());

        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Deleting first means the started game finds no stored session for this mode.
     */
    public static void startNewGame(PlayerType gameMode, Activity context) {
        deleteSavedGame(gameMode, context);

        startGame(gameMode, context);
    }

    /**
     * Opens the store for the mode and, only when both its database and savedGames are present,
     * finds the one saved game for store.kind. It deletes that game's row and then drops the table
     * named in the record. An SQLException from either step is logged and swallowed, so the caller
     * still starts the game.
     */
    private static void deleteSavedGame(PlayerType gameMode, Activity context) {
        // Cleanup saved data.
        GameSessionStore gameSessionStore = GameSessionStore.open(gameMode, context);
        if (gameSessionStore.database != null) {
            if (gameSessionStore.savedGames != null) {
                try {
                    SavedGamesTable savedGames = gameSessionStore.savedGames;
                    GameRecord game = savedGames.getSingleGameByMode(gameSessionStore.kind);
                    if (game != null) {
                        savedGames.deleteById(game.id);
                        savedGames.getDatabase().execSQL("drop table " + game.tableName);
                    }
                } catch (SQLException e) {
                    gameSessionStore.logError(e);
                }
            }
        }
        // Closed whether or not anything was found or deleted.
        gameSessionStore.close();

        // Set to true in every case, even when there was no saved game or deletion failed; the
        // new-game buttons read this flag to decide whether to delete again.
        AppSettings.setGameStateSaved(true, gameMode.getSourceCode(), context);
    }

    /**
     * Sets the new-game flag and passes only the "GM" code; unlike startTimedGame, it deletes
     * nothing and adds no intent flags.
     */
    public static void startGame(PlayerType gameMode, Activity activity) {
        Intent intent = new Intent(activity, ActivityGame.class);

        Bundle bundle = new Bundle();
        AppSettings.setNewGameFlag(activity);
        bundle.putInt("GM", gameMode.code);

        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * The application context only names the target component; the launch goes through the given
     * activity, so it joins that activity's task.
     */
    public static void openMenu(MenuMode mode, Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), ActivityMenu.class);

        Bundle bundle = new Bundle();
        bundle.putString("MENU_MODE", mode.toString());
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * The billing helper gets the result first, and the default handling runs only when the helper
     * reports that it did not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass on the activity result to the helper for handling
        if (!TGHApplication.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is refreshed on every return to this screen.
        optionsMenu.updateMenu();
        // The field is reloaded from storage on every resume, so any text typed but not saved by a
        // difficulty button is replaced with the stored name.
        if (userNameView != null) {
            userNameView.setText(AppSettingsDatabase.getInstance(this)
                    .getUser(UsersTable.LOCAL_USER_1_ID).userName);
        }
    }
}
