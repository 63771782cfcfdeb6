package com.jalmezo.towngamehelper.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.types.PlayerType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Class providing countdown functionality
 */
public final class CountdownTimer {
	/**
	 * Timer tasks run on the Timer's own thread, so all view changes are posted through this
	 * handler.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());	// main thread handler
	Context context;	// context
    TextView view;
    Timer timer;
    OnFinishListener listener;
    private TimerTask task;
    public volatile int seconds;
    private PlayerType playerType;

    /**
     * A TimerTask can be scheduled only once. This flag keeps repeated start calls from scheduling
     * it again.
     */
    private boolean started;	// indicates if timer has started already
    /**
     * While paused the timer thread keeps ticking, but each tick returns without changing seconds.
     */
    volatile boolean paused = true;	// indicates if timer is paused
    public volatile boolean suspended = false; // indicates if view updates of the countdown are suppressed

    /**
     * Constructs timer instance
     * @param playerType    Game type
     * @param initialValue  Initializes countdown with the initial value
     * @param context       Application context
     * @param view          Timer text view
     * @param listener      The listener to be called upon countdown finished event
     */
    public CountdownTimer(PlayerType playerType, int initialValue, Context context, TextView view, OnFinishListener listener) {
        this.playerType = playerType;
        this.context = context;
        this.view = view;
        // initialize timer
        started = false;
        seconds = initialValue;
        timer = new Timer();
        // set finish listener
        this.listener = listener;
        // display initial timer setup
        view.setText(formatTime(seconds));

        // Computer and user games count up without end; only the timed computer game counts down
        // to a finish.
        if ((this.playerType == PlayerType.COMPUTER) ||
            (this.playerType == PlayerType.USER)) {
            task = new CountUpTask();
        } else if (this.playerType == PlayerType.COMPUTER_TIME_GAME) {
            task = new CountDownTask();
        }
    }

    public final void start() {
        if (!started) {
            // start timer
            timer.schedule(task, 0, 1000);
            started = true;
        }

        paused = false;
        suspended = false;
    }

    /**
     * Supplies time format used by all players
     * @param seconds Seconds to format
     * @return Time formatted as a String
     */
    static String formatTime(int seconds) {
		org.joda.time.Period time = new org.joda.time.Period(seconds * 1000);   // to ms

		org.joda.time.format.PeriodFormatterBuilder builder = new org.joda.time.format.PeriodFormatterBuilder();
		builder.printZeroAlways();
		builder.minimumPrintedDigits(2);
		builder.appendHours();
        org.joda.time.format.PeriodFormatterBuilder builderNext = builder.appendSeparator(":");
		builderNext.appendMinutes();
        builderNext = builderNext.appendSeparator(":");
		builderNext.appendSeconds();
		
		return builderNext.toFormatter().print(time.normalizedStandard());
	}

    /**
     * Performs interval run of countdown on the main thread.
     * Supports pause/resume. Updates time and notifies listener about finish
     */
    private final class CountDownTask extends TimerTask {
        @Override
        public void run() {
            // pause checking
            if (paused) {
                return;
            }
            // check if countdown is not over yet
            if (seconds > 0) {
                // count down
                seconds--;
                // update view only when it is not suspended
                if (!suspended) {
                    // update screen on the ui thread of the app
                    handler.post(new Runnable() {
                        // Posted only when not suspended. Seconds keep decreasing while suspended,
                        // so the next shown value can jump.
                        @Override
                        public void run() {
                            // blink during the last ten seconds
                            if (seconds < 10) {
                                if (seconds % 2 == 0) {
                                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_button_red));
                                } else {
                                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.menu_button_normal));
                                }
                            }
                            view.setText(formatTime(seconds));
                        }
                    });
                }
            } else if (seconds <= 0) {
                // At zero the task cancels itself, and the listener runs on the timer thread, not
                // the UI thread.
                cancel();
                if (null != listener) {
                    listener.onFinished();
                }
            }
        }
    }

    /**
     * Performs interval run of count up procedure on the main thread,
     * Supports pause/resume. Updates time
     */
    private final class CountUpTask extends TimerTask {
        @Override
        public void run() {
            // pause checking
            if (paused) {
                return;
            }
            // Counting up has no upper limit and never calls the finish listener.
            seconds++;
            // update screen on the ui thread of the app
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setText(formatTime(seconds));
                }
            });
        }
    }

    /**
     * Invoked on the timer thread; UI work inside must be posted to the main thread.
     */
    public interface OnFinishListener {
        void onFinished();
    }
}
