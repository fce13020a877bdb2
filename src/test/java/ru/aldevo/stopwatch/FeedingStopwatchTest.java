package ru.aldevo.stopwatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import ru.aldevo.HandleApiCalls;
import ru.aldevo.MainActivity;
import ru.aldevo.aldevo.R;
import ru.aldevo.diary.DiaryTestActivity;
import ru.aldevo.model.Stopwatch;
import ru.aldevo.model.StopwatchController;
import ru.aldevo.model.StopwatchManager;
import ru.aldevo.testing.AppTest;

public class FeedingStopwatchTest extends AppTest {
    private static final int NOTIFICATION_ID = Integer.MAX_VALUE - 1;

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Stopwatch state() {
        return StopwatchManager.getInstance().getState();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Which of the dialog's left, run and right buttons is lit. */
    private static String lit(AlertDialog dialog) {
        int on = app().getColor(R.color.fab_material_light_green_500);
        String s = "";
        for (int id : new int[] {R.id.b_left, R.id.b_run, R.id.b_right}) {
            s += ((ColorDrawable) dialog.findViewById(id).getBackground()).getColor() == on ? "X" : "-";
        }
        return s;
    }

    private static AlertDialog openStopwatchScreen() {
        Robolectric.buildActivity(DiaryTestActivity.class).setup().get().findViewById(R.id.btnAdd).performClick();
        idle(0);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void feedingOnEitherSideOrWithoutOneRunsOnScreen() {
        addChild(null, "2026-01-10", 1, false);
        AlertDialog dialog = openStopwatchScreen();
        assertEquals("00:00", text(dialog, R.id.tv_time));
        assertEquals("---", lit(dialog));

        dialog.findViewById(R.id.b_left).performClick();
        idle(65);
        assertEquals("01:05", text(dialog, R.id.tv_time));
        assertEquals(app().getString(R.string.swn_started), text(dialog, R.id.tv_description));
        assertEquals("X--", lit(dialog));

        // the other side stops the left one and starts the right one from zero
        dialog.findViewById(R.id.b_right).performClick();
        idle(3);
        assertEquals("00:03", text(dialog, R.id.tv_time));
        assertEquals("--X", lit(dialog));
        // the run button does nothing while a side runs
        dialog.findViewById(R.id.b_run).performClick();
        assertEquals(Stopwatch.Side.RIGHT, state().getSide());

        // the running side's button stops it
        dialog.findViewById(R.id.b_right).performClick();
        idle(5);
        assertTrue(state().isStopped());
        assertEquals(app().getString(R.string.swn_stopped), text(dialog, R.id.tv_description));
        assertEquals("---", lit(dialog));

        dialog.findViewById(R.id.b_run).performClick();
        idle(2);
        assertEquals("00:02", text(dialog, R.id.tv_time));
        assertEquals("-X-", lit(dialog));
        dialog.findViewById(R.id.b_run).performClick();
        assertTrue(state().isStopped());
        assertEquals("---", lit(dialog));
        // Each click also pushes to ActivityPusher's fixed host, which a test can't reach: not checked here.
    }

    private static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
    }

    /** The notification's view as the system would show it. */
    private static View notificationView() {
        Notification n = notification();
        return n == null ? null : n.bigContentView.apply(app(), new FrameLayout(app()));
    }

    /** Taps a notification button and hands the Intent it sends to the service. */
    private static void tapToService(View notification, int id) {
        notification.findViewById(id).performClick();
        Intent sent = shadowOf(app()).getNextStartedService();
        assertEquals(StopwatchService.class.getName(), sent.getComponent().getClassName());
        Robolectric.buildService(StopwatchService.class, sent).create().startCommand(0, 1);
    }

    @Test
    public void notificationShowsTheTimeAndItsButtonsDriveTheStopwatch() {
        consent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        StopwatchManager.getInstance().setSide(Stopwatch.Side.LEFT);
        idle(30);
        assertNull(notificationView());

        main.pause().stop();
        View n = notificationView();
        assertEquals("00:30", ((TextView) n.findViewById(R.id.swn_expanded_chronometer)).getText().toString());
        // targeting 34, a device refuses PendingIntents that say nothing of their mutability
        assertTrue(shadowOf(notification().deleteIntent).isImmutable());
        assertTrue(shadowOf(PendingIntent.getActivity(app(), 0, new Intent(app(), HandleApiCalls.class)
                .setAction("ru.aldevo.aldevo.action.SHOW_STOPWATCH"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE))
                .isImmutable());
        // the left side runs: the right button changes side, then the right one stops
        tapToService(n, R.id.swn_right_button);
        assertTrue(state().isRunning());
        assertEquals(Stopwatch.Side.RIGHT, state().getSide());
        tapToService(notificationView(), R.id.swn_right_button);
        assertTrue(state().isStopped());
        assertNull(notificationView());

        // a paused feeding without a side starts again from the notification's left button
        for (String action : new String[] {"START", "PAUSE"}) {
            Robolectric.buildActivity(HandleApiCalls.class, new Intent(app(), HandleApiCalls.class)
                    .setAction("ru.aldevo.aldevo.action." + action + "_STOPWATCH")).setup();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(DiaryTestActivity.class.getName(), opened.getComponent().getClassName());
            // started from the application context, which a device allows only in a new task
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
        assertTrue(state().isPaused());
        tapToService(notificationView(), R.id.swn_left_button);
        assertTrue(state().isRunning());
        assertEquals(Stopwatch.Side.NONE, state().getSide());
        // a paused side starts again on that side from its own button
        StopwatchManager.getInstance().stop();
        StopwatchManager.getInstance().setSide(Stopwatch.Side.RIGHT);
        StopwatchManager.getInstance().pause();
        tapToService(notificationView(), R.id.swn_right_button);
        assertTrue(state().isRunning());
        assertEquals(Stopwatch.Side.RIGHT, state().getSide());

        // a tap on the notification itself opens the stopwatch screen through HandleApiCalls, every time
        View shown = notificationView();
        for (int tap = 0; tap < 2; tap++) {
            shown.findViewById(R.id.swn_expanded_hitspace).performClick();
            Intent show = shadowOf(app()).getNextStartedActivity();
            assertEquals("ru.aldevo.aldevo.action.SHOW_STOPWATCH", show.getAction());
            Robolectric.buildActivity(HandleApiCalls.class, show).setup();
            assertEquals(DiaryTestActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(state().isRunning());
    }

    @Test
    public void aRunningFeedingSurvivesARestartOfTheProcess() throws Exception {
        addChild(null, "2026-01-10", 1, false);
        openStopwatchScreen().findViewById(R.id.b_right).performClick();
        idle(40);

        // a new process: MyApp.onCreate initialises a fresh controller that reads the prefs back
        Field field = StopwatchManager.class.getDeclaredField("appContext");
        field.setAccessible(true);
        field.set(StopwatchManager.getInstance(), null);
        StopwatchManager.getInstance().init(app());
        assertTrue(state().isRunning());
        assertEquals(Stopwatch.Side.RIGHT, state().getSide());

        // the stopwatch screen opens its dialog by itself and goes on counting
        ActivityController<DiaryTestActivity> screen = Robolectric.buildActivity(DiaryTestActivity.class).setup();
        idle(1);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("00:41", text(dialog, R.id.tv_time));
        assertEquals("--X", lit(dialog));

        // destroyed with its dialog open, the screen lets go of the stopwatch and stops ticking
        screen.pause().stop().destroy();
        idle(5);
        assertEquals("00:41", text(dialog, R.id.tv_time));
        Field controller = StopwatchManager.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Field listeners = StopwatchController.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        assertTrue(((List<?>) listeners.get(controller.get(StopwatchManager.getInstance()))).isEmpty());
    }
}
