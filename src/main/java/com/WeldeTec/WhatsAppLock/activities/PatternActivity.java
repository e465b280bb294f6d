/*
 * Lets the user set a new unlock pattern by drawing it twice. The pattern view's cell listener
 * keeps the latest cell list in mPatternCells, and the touch listener acts on each finger lift. A
 * drawing shorter than four cells is flagged as wrong. The first valid drawing is kept as a string
 * and switches the activity to confirm mode. A matching second drawing stores its MD5 hash under
 * "UnlockPattern" and finishes with RESULT_OK. Delayed clears run as Timer tasks that post to
 * ClearHandler, so the view is only changed on the main thread.
 */
package com.WeldeTec.WhatsAppLock.activities;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.WeldeTec.WhatsAppLock.AppLockApplication;
import com.WeldeTec.WhatsAppLock.R;
import com.WeldeTec.WhatsAppLock.utils.MD5Encoder;

import haibison.android.lockpattern.widget.LockPatternUtils;
import haibison.android.lockpattern.widget.LockPatternView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PatternActivity extends BaseActivity {
    private LockPatternView mPatternView;
    private TextView mHintTextView;
    private List<LockPatternView.Cell> mPatternCells;
    private Timer mTimer;
    private ClearHandler mHandler;
    private static final int MESSAGE_CLEAR = 2;
    /**
     * False while the first drawing is awaited and true while its confirmation is awaited;
     * mPatternString holds the first drawing between the two stages.
     */
    private boolean mConfirmPattern = false;
    private String mPatternString;
    private SharedPreferences mPreferences;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pattern_frame);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.pattern_toolbar_title));
        mPreferences = getSharedPreferences("IMLocker_preferences", MODE_PRIVATE);

        mHandler = new ClearHandler();
        mPatternView = findViewById(R.id.pattern_lock_view);
        mHintTextView = findViewById(R.id.hint_text_view);
        mPatternCells = new ArrayList<>();
        // A Timer exists from the start so that ACTION_DOWN can cancel it before any clear has
        // been scheduled.
        mTimer = new Timer();

        mPatternView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener runs before the view's own touch handling and returns false, so
                // the view still draws the stroke; mPatternCells has already been filled by
                // onPatternCellAdded during the moves.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // A lift with no cells, such as a tap between dots, does nothing;
                        // mPatternCells stays null until the first cell is added.
                        if (mPatternCells == null || mPatternCells.size() == 0) {
                            break;
                        } else if (mPatternCells.size() < 4) {
                            mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                            mHintTextView.setText(R.string.unless_four_cells);
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = MESSAGE_CLEAR;
                                    mHandler.sendMessage(message);
                                }
                            };

                            // A fresh Timer is needed because ACTION_DOWN cancels the old one, and
                            // a cancelled java.util.Timer throws on schedule.
                            mTimer = new Timer();
                            mTimer.schedule(task, 1500);
                        } else {
                            if (mConfirmPattern) {
                                // Both drawings are compared as patternToString strings, so they
                                // match only with the same cells in the same order.
                                String pattern = LockPatternUtils.patternToString(mPatternCells);
                                if (mPatternString.equals(pattern)) {
                                    mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                                    mHintTextView.setText(R.string.your_new_pattern);
                                    // Only the hash is stored; the unlock screen hashes its
                                    // drawing the same way and compares it with this key.
                                    mPreferences.edit().putString("UnlockPattern", MD5Encoder.encode(mPatternString)).apply();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                                    mHintTextView.setText(R.string.please_retry);
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            Message message = new Message();
                                            message.what = MESSAGE_CLEAR;
                                            mHandler.sendMessage(message);
                                        }
                                    };

                                    mTimer = new Timer();
                                    mTimer.schedule(task, 1500);
                                    // A mismatch drops back to the first stage, so the user has to
                                    // draw a new pattern twice again.
                                    mConfirmPattern = false;
                                }
                            } else {
                                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                                mHintTextView.setText(R.string.inputPattern_again);
                                mPatternString = LockPatternUtils.patternToString(mPatternCells);
                                // Cleared at once so the confirming drawing starts on an empty
                                // grid.
                                mPatternView.clearPattern();
                                mConfirmPattern = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        mHintTextView.setText(R.string.release_to_finish);
                        // Cancelling a pending clear stops a delayed clear from wiping the stroke
                        // the user has just begun.
                        mTimer.cancel();
                        mTimer.purge();
                        break;
                }
                return false;
            }
        });

        mPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            public void onPatternStart() {

            }

            public void onPatternCleared() {

            }

            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                mPatternCells = pattern;
            }

            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            }
        });
        AppLockApplication.LOCK_SCREEN_MANAGER.pushActivity(this);
    }

    @Override
    protected void onPause() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = manager.getRunningTasks(1).get(0);
        String packName = task.topActivity.getPackageName();
        // When the top task's top activity belongs to another package, every registered
        // lock-screen activity is popped, not just this one.
        if (!getPackageName().equals(packName)) {
            AppLockApplication.LOCK_SCREEN_MANAGER.popAllActivities();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops any pending clear from posting to the handler after the view is gone.
        mTimer.cancel();
        AppLockApplication.LOCK_SCREEN_MANAGER.popActivity(this);
        super.onDestroy();
    }

    /**
     * Ignores msg.what, so any message clears the drawn pattern.
     */
    private class ClearHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            mPatternView.clearPattern();
            super.handleMessage(msg);
        }
    }

    /**
     * Picks its action by comparing the button's label text. Retry resets the stored first
     * drawing. Cancel finishes with RESULT_CANCELED. Continue stores the current drawing and
     * enters confirm mode. Submit writes the hash synchronously with commit and finishes without
     * setting a result.
     */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Button button = (Button) v;
            String str = button.getText().toString();
            if (str.equals(getString(R.string.retry_text))) {
                mPatternString = "";
                mPatternView.clearPattern();
            } else if (str.equals(getString(R.string.cancel_text))) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (str.equals(getString(R.string.continue_text))) {
                mPatternString = LockPatternUtils.patternToString(mPatternCells);
                mPatternView.clearPattern();
                mConfirmPattern = true;
            } else if (str.equals(getString(R.string.submit_text))) {
                mPreferences.edit().putString("UnlockPattern", MD5Encoder.encode(mPatternString)).commit();
                finish();
            }
        }
    }
}
