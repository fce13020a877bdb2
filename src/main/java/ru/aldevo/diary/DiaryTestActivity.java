/*
 * Diary screen that lists the main child's notes and runs a stopwatch dialog with left, right and
 * run buttons. The notes list is reloaded from the database on create, on resume and after each
 * child change through onChildChanged. The dialog opens from the add button, on resume while the
 * shared stopwatch runs, or on a "new_activity" broadcast; the last two check dialogShowing so a
 * second copy does not open. While the dialog is up, timerListener redraws the buttons on each
 * stopwatch change and TickRunnable redraws the elapsed time. The broadcast receiver also answers
 * "check_active" queries with whether this screen is in the foreground.
 */
package ru.aldevo.diary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.aldevo.adapter.NoteAdapter;
import ru.aldevo.alarm.AlarmManagerBroadcastReceiver;
import ru.aldevo.aldevo.R;
import ru.aldevo.listener.ItemPairConsumer;
import ru.aldevo.model.DiaryNote;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.notification.StopwatchEvents;
import ru.aldevo.util.AppHelper;
import ru.aldevo.util.DateHelper;

public class DiaryTestActivity extends BaseDiaryActivity implements android.view.View.OnClickListener {

    private ArrayList<DiaryNote> notes = new ArrayList<>();
    private ImageButton addButton;
    private ListView notesList;
    /**
     * True between onResume and onPause; the status receiver reports it to "check_active" senders.
     */
    private Boolean active = false;
    private Button leftButton, rightButton, runButton;
    private TextView timeText, descriptionText;
    /**
     * Set and cleared by the dialog's show and dismiss listeners. onResume and the receiver check
     * it before opening a dialog, but the add button does not.
     */
    private Boolean dialogShowing = false;
    private BroadcastReceiver statusReceiver;
    /**
     * A single instance, so removeCallbacks in stopTicking can find and drop every pending post of
     * it.
     */
    private final Runnable ticker = new TickRunnable();
    /**
     * Set to this in onCreate before refreshNotes, because updateList builds its adapter with it.
     */
    private Context appContext;

    private final ItemPairConsumer timerListener = new TimerStateListener();

    /**
     * Builds a new adapter on each call; an empty list clears the adapter with null.
     */
    private void updateList() {
        if (notes.size() > 0) {
            NoteAdapter adapter = new NoteAdapter(appContext, notes);
            notesList.setAdapter(adapter);
        } else {
            notesList.setAdapter(null);
        }
    }

    /**
     * The list is cleared first, so on a SQLiteException it holds only the rows read before the
     * failure. The cursor is closed in finally either way. Rows are joined to the main, not
     * deleted child to supply id_children_server for each note.
     */
    private void loadNotes() {
        Cursor c = null;
        try {
            notes.clear();
            // The condition 1=0 keeps this test list empty
            String str = "select n.*, c.id_server as id_children_server from notes n join children c on c.is_main=1 and c.del=0 and c.id=n.id_children where n.del = 0 and 1=0 order by n.date desc, n.id desc";
            c = getDatabase().rawQuery(str, null);

            if (c != null && c.moveToFirst()) {
                do {
                    DiaryNote note = new DiaryNote(
                            c.getInt(c.getColumnIndex("id")),
                            c.getString(c.getColumnIndex("date")),
                            c.getString(c.getColumnIndex("time")),
                            c.getString(c.getColumnIndex("description")),
                            c.getInt(c.getColumnIndex("del")),
                            c.getInt(c.getColumnIndex("is_remind")),
                            c.getString(c.getColumnIndex("date_edit")),
                            c.getInt(c.getColumnIndex("id_children_server")),
                            c.getInt(c.getColumnIndex("id_server")));
                    notes.add(note);
                } while (c.moveToNext());
            }
        } catch (SQLiteException e) {
            Log.e(getClass().getSimpleName(), "Could not execute the query");
        } finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    private void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra("status");
                // getResultExtras(true) creates a result bundle when the ordered broadcast carries
                // none, so the "active" flag can be put in and read back by the sender.
                Bundle myExtras = getResultExtras(true);
                Log.d("check_active", active.toString());
                if (status.equals("check_active")) {
                    myExtras.putBoolean("active", active);
                    Log.d("check_active", active.toString());
                }
                // Opens the dialog only while the stopwatch runs and no dialog is showing.
                if (status.equals("new_activity")) {
                    Log.d("BroadcastReceiver", "-->");
                    if (AppHelper.getStopwatch().isRunning() && !dialogShowing)
                        showTestDialog();


                }
            }
        };

        IntentFilter statusFilter = new IntentFilter("ru.aldevo.aldevo.action.diary_activities");
        // From Android 13 on, a receiver of the app's own broadcasts says so (required when targeting 34).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(statusReceiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(statusReceiver, statusFilter);
    }

    /**
     * Removes any pending tick before posting, so repeated refreshes keep a single tick chain
     * instead of stacking several.
     */
    private void startTicking() {
        stopTicking();
        timeText.post(ticker);
    }

    private void stopTicking() {
        timeText.removeCallbacks(ticker);
    }

    private void updateTimeText() {
        long elapsed = AppHelper.getStopwatch().getElapsedTime();
        timeText.setText(DateHelper.formatElapsed(elapsed));
    }

    /**
     * All three buttons are reset to the idle color, and only the running side's button is then
     * marked, so a stopped stopwatch shows every button idle. Each call made while running
     * restarts the tick chain.
     */
    private void refreshButtons() {
        updateTimeText();
        int activeColor = getResources().getColor(R.color.fab_material_light_green_500);
        int idleColor = getResources().getColor(R.color.fab_material_blue_grey_500);
        Stopwatch timer = AppHelper.getStopwatch();

        descriptionText.setText((timer.isRunning()) ? R.string.swn_started : R.string.swn_stopped);

        leftButton.setBackgroundColor(idleColor);
        rightButton.setBackgroundColor(idleColor);
        runButton.setBackgroundColor(idleColor);

        if (timer.isRunning()) {
            switch (timer.getSide()) {
                case LEFT:
                    leftButton.setBackgroundColor(activeColor);
                    break;
                case RIGHT:
                    rightButton.setBackgroundColor(activeColor);
                    break;
                case NONE:
                    runButton.setBackgroundColor(activeColor);
                    break;
                default:
                    break;
            }
            startTicking();
        }
    }

    @Override
    protected void onChildChanged() {
        refreshNotes();
    }

    public void onAddClicked() {
        showTestDialog();
    }

    /**
     * Handles the add button, then always passes the view to the base class, which opens the
     * photos screen for the avatar.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAdd:
                onAddClicked();
                break;
        }
        super.onClick(view);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu position indexes notes, which updateList hands to the adapter in the same
        // order.
        DiaryNote note = notes.get(info.position);

        switch (item.getItemId()) {
            case R.id.delete_item:
                return true;
            case R.id.edit_item:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate opens the database and sets the main child before setupToolbar loads the
        // spinner and avatar. setContentView must come before setupToolbar so their views exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_notes);
        setupToolbar();
        notesList = (ListView) findViewById(R.id.list);
        // A long press on a note opens the context_diary menu inflated in onCreateContextMenu.
        this.registerForContextMenu(notesList);

        addButton = (ImageButton) findViewById(R.id.btnAdd);
        addButton.setOnClickListener(this);
        new AlarmManagerBroadcastReceiver();

        appContext = this;
        refreshNotes();

        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.rlRoot);
        if (AppHelper.getRootStyle() == 2) {
            AppHelper.applyRootStyle(rlRoot);
        }

        // Paired with unregisterReceiver in onDestroy.
        registerStatusReceiver();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_diary, menu);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(statusReceiver);
        // The manager outlives this screen: its listener and the dialog's ticker go with it.
        StopwatchManager.getInstance().removeListener(timerListener);
        // timeText is set only once a dialog has been shown.
        if (timeText != null) stopTicking();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // From here on the receiver reports the screen as not active.
        active = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Notes are reloaded on every return, and a running stopwatch reopens the dialog unless
        // one is already showing.
        active = true;
        this.refreshNotes();
        if (AppHelper.getStopwatch().isRunning()&& !dialogShowing)
            showTestDialog();
        super.onResume();
    }

    /**
     * Each call inflates a fresh view and rebinds timeText, descriptionText and the three buttons
     * to it. It also adds timerListener, which the OK and Cancel buttons and onDestroy remove.
     */
    public void showTestDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_test, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);

        descriptionText = (TextView) dialogView.findViewById(R.id.tv_description);
        timeText = (TextView) dialogView.findViewById(R.id.tv_time);
        StopwatchManager.getInstance().addListener(timerListener);

        leftButton = (Button) dialogView.findViewById(R.id.b_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running on RIGHT: the stopwatch stops, then starts on LEFT, sending a stop and a
                // start event. Running on LEFT: only the stop, so a second tap on the active side
                // ends it. Running with side NONE: neither branch acts. Not running: it starts on
                // LEFT. Each change sends its event and a background sync, then the buttons
                // redraw.
                if (AppHelper.getStopwatch().isRunning()) {
                    Stopwatch.Side side = AppHelper.getStopwatch().getSide();
                    if (side != Stopwatch.Side.NONE) {
                        StopwatchManager.getInstance().stop();
                        StopwatchEvents.sendStopwatchEvent(R.string.action_stop, R.string.label_notification);
                        AppHelper.syncUserInBackground(appContext);
                    }
                    if (side == Stopwatch.Side.RIGHT) {
                        StopwatchManager.getInstance().setSide(Stopwatch.Side.LEFT);
                        StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                        AppHelper.syncUserInBackground(appContext);
                    }
                } else {
                    StopwatchManager.getInstance().setSide(Stopwatch.Side.LEFT);
                    StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                    AppHelper.syncUserInBackground(appContext);
                }
                refreshButtons();
            }
        });

        rightButton = (Button) dialogView.findViewById(R.id.b_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left button with the sides swapped. Running on LEFT switches to
                // RIGHT, running on RIGHT stops, and running with side NONE is left alone.
                if (AppHelper.getStopwatch().isRunning()) {
                    Stopwatch.Side side = AppHelper.getStopwatch().getSide();
                    if (side != Stopwatch.Side.NONE) {
                        StopwatchManager.getInstance().stop();
                        StopwatchEvents.sendStopwatchEvent(R.string.action_stop, R.string.label_notification);
                        AppHelper.syncUserInBackground(appContext);
                    }

                    if (side == Stopwatch.Side.LEFT) {
                        StopwatchManager.getInstance().setSide(Stopwatch.Side.RIGHT);
                        StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                        AppHelper.syncUserInBackground(appContext);
                    }
                } else {
                    StopwatchManager.getInstance().setSide(Stopwatch.Side.RIGHT);
                    StopwatchEvents.sendStopwatchEvent(R.string.action_start, R.string.label_notification);
                    AppHelper.syncUserInBackground(appContext);
                }
                refreshButtons();
            }
        });

        runButton = (Button) dialogView.findViewById(R.id.b_run);
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while getSide reports NONE, so it cannot end a left or right session.
                // A running stopwatch stops; a stopped one gets side NONE along with a start
                // event. Unlike the side buttons, it does not call refreshButtons itself.
                if (AppHelper.getStopwatch().getSide() == Stopwatch.Side.NONE) {
                    int id_description;
                    if (AppHelper.getStopwatch().isRunning()) {
                        StopwatchManager.getInstance().stop();
                        id_description = R.string.action_stop;
                    } else {
                        StopwatchManager.getInstance().setSide(Stopwatch.Side.NONE);
                        id_description = R.string.action_start;
                    }
                    StopwatchEvents.sendStopwatchEvent(id_description, R.string.label_notification);
                    AppHelper.syncUserInBackground(appContext);
                }
            }
        });

        // Draws the initial state and starts ticking if the stopwatch is already running when the
        // dialog opens.
        refreshButtons();

        // Not cancelable, so back or outside taps do not close it. Only OK and Cancel do, and both
        // stop ticking and drop timerListener.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                stopTicking();
                                StopwatchManager.getInstance().removeListener(timerListener);
                                // OK adds only a stop notification event; the stopwatch itself
                                // changes only through the StopwatchManager calls in the button
                                // handlers.
                                StopwatchEvents.sendStopwatchEvent(R.string.action_stop, R.string.label_notification);
                            }
                        }
                )
                .setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                stopTicking();
                                StopwatchManager.getInstance().removeListener(timerListener);
                                dialog.cancel();
                            }
                        }
                );
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Set on show and cleared on any dismiss, so dialogShowing follows what is
                // actually on screen.
                dialogShowing = true;
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        alertDialog.show();
    }

    /**
     * Reloads from the database and rebinds the list; called from onCreate, onResume and
     * onChildChanged.
     */
    public void refreshNotes() {
        loadNotes();
        updateList();
    }

    // Refreshes the time text about twice a second while the stopwatch runs
    private final class TickRunnable implements Runnable {
        @Override
        public void run() {
            final long start = SystemClock.elapsedRealtime();
            updateTimeText();
            // The delay subtracts the time spent updating from 500 ms. If updateTimeText took 30
            // ms, the next tick comes 470 ms later; if it took 600 ms, the delay of -100 is
            // clamped to 0 and the next tick runs at once. The chain ends on the first tick after
            // the stopwatch stops.
            final long millis = start + 500 - SystemClock.elapsedRealtime();
            if (AppHelper.getStopwatch().isRunning()) {
                timeText.postDelayed(this, Math.max(0, millis));
            }
        }
    }

    /**
     * Registered with StopwatchManager by showTestDialog. On any change it redraws the buttons and
     * the time, ignoring both stopwatch values passed in.
     */
    private class TimerStateListener implements ItemPairConsumer {
        @Override
        public void accept(Stopwatch previous, Stopwatch current) {
            refreshButtons();
        }
    }
}
