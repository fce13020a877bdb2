/*
 * An invisible entry point that turns stopwatch action intents into StopwatchManager calls.
 * onCreate keeps the application context and checks the intent's action against seven known
 * actions. For those it calls handleIntent, which maps the action to a state change and runs it.
 * It then sends a matching stopwatch event tagged with the caller's label resource, logs the
 * resulting state text and opens DiaryTestActivity. The activity finishes on every path.
 */
package ru.aldevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import lib.locale.helper.LocaleWrapper;

import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryTestActivity;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.notification.StopwatchEvents;
import ru.aldevo.util.AppLog;

public class HandleApiCalls
extends Activity
{

	// members
	private Context appContext;


	private void handleIntent( Intent intent )
	{
	    String stopwatchState = null;

	    String action = intent.getAction();

	    // The label extra lets the caller tag the events sent below; without it,
	    // R.string.label_intent is used.
	    int eventLabelResId = intent.getIntExtra( "ru.aldevo.aldevo.extra.EVENT_LABEL",
	                                              R.string.label_intent );

	    // Show only sends a show event: there is no state change and no log line, but the diary
	    // screen is still opened at the end.
	    if( "ru.aldevo.aldevo.action.SHOW_STOPWATCH".equals( action ) ) {
            StopwatchEvents.sendStopwatchEvent( R.string.action_show, eventLabelResId );
        } else {

            // -1 stays for any action not listed below, and the second switch rejects it with
            // IllegalArgumentException; onCreate passes only the listed actions and show.
            int stateChange = -1;

            switch( action ) {
                case "ru.aldevo.aldevo.action.START_STOPWATCH":
                    stateChange = 0;
                    break;
                case "ru.aldevo.aldevo.action.PAUSE_STOPWATCH":
                    stateChange = 1;
                    break;
                case "ru.aldevo.aldevo.action.RESET_STOPWATCH":
                    stateChange = 2;
                    break;
                case "ru.aldevo.aldevo.action.STOP_STOPWATCH":
                    stateChange = 3;
                    break;
                case "ru.aldevo.aldevo.action.CHANGE_STOPWATCH":
                    stateChange = 4;
                    break;
                case "ru.aldevo.aldevo.action.LAP_STOPWATCH":
                    stateChange = 5;
                    break;
                default:
                    break;
            }

            switch( stateChange ) {
                case 0: // A_START
                    StopwatchManager.getInstance().start();

                    StopwatchEvents.sendStopwatchEvent( R.string.action_start, eventLabelResId );

                    stopwatchState = getString( R.string.swn_started );
                    break;
                case 1: // A_PAUSE
                    StopwatchManager.getInstance().pause();

                    StopwatchEvents.sendStopwatchEvent( R.string.action_pause, eventLabelResId );

                    stopwatchState = getString( R.string.swn_paused );
                    break;
                case 2: // A_RESET
                    StopwatchManager.getInstance().reset();

                    StopwatchEvents.sendStopwatchEvent( R.string.action_reset, eventLabelResId );

                    stopwatchState = getString( R.string.swn_reset );
                    break;
                case 3: // A_STOP
                    StopwatchManager.getInstance().stop();

                    StopwatchEvents.sendStopwatchEvent( R.string.action_stop, eventLabelResId );

                    stopwatchState = getString( R.string.swn_stopped );
                    break;
                case 4: // A_CHANGE_SIDE
                    // The side is read before stop(), so the flip is based on the side in use when
                    // the action arrived.
                    final Stopwatch.Side oldSide = StopwatchManager.getInstance().getState().getSide();
                    StopwatchManager.getInstance().stop();

                    StopwatchEvents.sendStopwatchEvent( R.string.action_stop, eventLabelResId );

                    // LEFT becomes RIGHT; any other side becomes LEFT.
                    StopwatchManager.getInstance().setSide( oldSide == Stopwatch.Side.LEFT ? Stopwatch.Side.RIGHT
                            : Stopwatch.Side.LEFT );

                    StopwatchEvents.sendStopwatchEvent( R.string.action_start, eventLabelResId );

                    stopwatchState = getString( R.string.swn_stopped );
                    break;
                case 5: // A_LAP
                    // Lap changes no state and sends no event; only an empty string is logged.
                    stopwatchState = "";
                    break;
                default:
                    throw new IllegalArgumentException( "unknown stopwatch action: " + action );
            }

            AppLog.log( stopwatchState );
        }

		// The application context is not an activity, and starting an activity from such a context
		// requires FLAG_ACTIVITY_NEW_TASK.
		startActivity( new Intent( appContext, DiaryTestActivity.class ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
	}


	@Override
	protected void attachBaseContext( Context base )
	{
		// The wrap happens before onCreate, so getString in handleIntent resolves through the
		// LocaleWrapper context.
		super.attachBaseContext( LocaleWrapper.wrap( base ) );
	}


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		try {

			super.onCreate( savedInstanceState );

			appContext = this.getApplicationContext();

			Intent intent = getIntent();
			if( intent == null ) {
				// Returning here still runs the finally block, so the activity closes with nothing
				// done.
				return;
			}
			String action = intent.getAction();
			Log.i( "HandleApiCalls", action );

            // Actions outside this list are ignored, and the activity only closes.
            switch( action ) {
                case "ru.aldevo.aldevo.action.START_STOPWATCH":
                case "ru.aldevo.aldevo.action.PAUSE_STOPWATCH":
                case "ru.aldevo.aldevo.action.LAP_STOPWATCH":
                case "ru.aldevo.aldevo.action.SHOW_STOPWATCH":
                case "ru.aldevo.aldevo.action.RESET_STOPWATCH":
                case "ru.aldevo.aldevo.action.STOP_STOPWATCH":
                case "ru.aldevo.aldevo.action.CHANGE_STOPWATCH":
                    handleIntent( intent );
                    break;
            }
		} finally {
			// Finishing in finally closes the activity after success, after the early return or
			// after an exception thrown above.
			finish();
		}

	}
}
