/*
 * Immutable value for the stopwatch: its state, its side, the elapsed-clock time at which it last
 * started, and the time accumulated before that start. The transitions start, startLeft,
 * startRight and pause return either a new Stopwatch or this, and reset and stop return shared
 * constants, so callers must keep the returned value. StopwatchController compares old and new
 * values by reference to tell whether anything changed. Times come from
 * SystemClock.elapsedRealtime, so they count from device boot, not from wall-clock time.
 */
package ru.aldevo.model;

import android.net.Uri;
import android.os.SystemClock;

public final class Stopwatch {
    static {
        Uri.parse("content://ru.aldevo.aldevo/stopwatch");
    }

    /**
     * Long.MIN_VALUE marks "no start time". getElapsedTime reads startTime only in its RUNNING
     * branch.
     */
    private static final Stopwatch resetState = new Stopwatch(State.RESET, Long.MIN_VALUE, 0, Side.NONE);
    /**
     * accumulatedTime is 0 here as well, so stop() discards the elapsed time just as reset() does;
     * the two differ only in state.
     */
    private static final Stopwatch stoppedState = new Stopwatch(State.STOPPED, Long.MIN_VALUE, 0, Side.NONE);
    private final State state;
    private final long startTime;
    private final long accumulatedTime;
    private final Side side;

    Stopwatch(State state, long startTime, long accumulatedTime, Side side) {
        this.state = state;
        this.side = side;
        this.startTime = startTime;
        this.accumulatedTime = accumulatedTime;
    }

    private static long currentElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    public long getAccumulatedTime() {
        return accumulatedTime;
    }

    public Side getSide() {
        return side;
    }

    public String getSideName() {
        switch (getSide()) {
            case LEFT:
                return "left";
            case RIGHT:
                return "right";
            case NONE:
                return "none";
        }
        // Reached by no enum value. A null side fails earlier, because a switch on null throws
        // NullPointerException.
        return "";
    }

    public long getStartTime() {
        return startTime;
    }

    public State getState() {
        return state;
    }

    public String getStateName() {
        switch (state) {
            case STOPPED:
                return "activity_stop";
            case RUNNING:
                return "activity_start";
        }
        // PAUSED and RESET both land here and get "".
        return "";
    }

    public long getElapsedTime() {
        if (state != State.RUNNING) {
            return accumulatedTime;
        }
        long currentTime = currentElapsedTime();
        // Example: accumulated 5000, started at 10000, now 12500, gives 5000 + 2500 = 7500 ms.
        long runningTime = currentTime - startTime;
        // Math.max stops a negative span when startTime lies after now. This can happen with a
        // start time loaded from preferences after a reboot, because elapsedRealtime restarts at
        // boot.
        return accumulatedTime + Math.max(0, runningTime);
    }

    public boolean isPaused() {
        return state == State.PAUSED;
    }

    public boolean isReset() {
        return state == State.RESET;
    }

    public boolean isRunning() {
        return state == State.RUNNING;
    }

    public boolean isStopped() {
        return state == State.STOPPED;
    }

    Stopwatch pause() {
        if (state != State.RUNNING) {
            return this;
        }
        // Freezes the current elapsed time into accumulatedTime and keeps the side, so a later
        // start() resumes counting from that total.
        return new Stopwatch(State.PAUSED, Long.MIN_VALUE, getElapsedTime(), getSide());
    }

    Stopwatch reset() {
        return resetState;
    }

    Stopwatch start() {
        if (this.state == State.RUNNING) {
            return this;
        }
        // Keeps the current side, so resuming after a pause continues on the same side.
        return new Stopwatch(State.RUNNING, currentElapsedTime(), getElapsedTime(), getSide());
    }

    /**
     * While RUNNING this returns this unchanged, so switching side does nothing until the
     * stopwatch is paused; startRight behaves the same way.
     */
    Stopwatch startLeft() {
        if (this.state == State.RUNNING) {
            return this;
        }
        return new Stopwatch(State.RUNNING, currentElapsedTime(), getElapsedTime(), Side.LEFT);
    }

    Stopwatch startRight() {
        if (this.state == State.RUNNING) {
            return this;
        }
        return new Stopwatch(State.RUNNING, currentElapsedTime(), getElapsedTime(), Side.RIGHT);
    }

    Stopwatch stop() {
        return stoppedState;
    }

    public enum State {
        STOPPED,
        RUNNING,
        PAUSED,
        RESET
    }

    public enum Side {
        NONE,
        LEFT,
        RIGHT
    }
}
