/*
 * Runs one sign-in at a time on a single background thread and delivers the result to observers on
 * the main thread. A request made before a context exists is held as mPendingSignIn and submitted
 * by setContext. mSignInNumber labels each run, and stopSignIn bumps it so a late result from a
 * stopped run is dropped. mIsWorking, mSignInNumber and the observer list are read and changed
 * from the main thread and from posted callbacks.
 */
package com.dranomex.leader.nadc.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dranomex.leader.nadc.communicator.BackendCommunicator;
import com.dranomex.leader.nadc.communicator.CommunicatorFactory;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Signs a user in through the BackendCommunicator (auth, then the profile) on a background thread
 * and reports to its observers on the main thread. It lives in LoginWorkerFragment, so a sign-in
 * outlives the activity that started it; the work starts once the fragment has given it a context.
 */
public class LoginModel {

    public interface Observer {
        void onSignInStarted(LoginModel m);

        void onSignInSucceeded(LoginModel m);

        void onSignInFailed(LoginModel m, String errorMessage);
    }

    /**
     * Held strongly, so an observer must unregister itself or it is kept alive by the model.
     */
    private final ArrayList<Observer> mObservers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs sign-in tasks one after another.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private Context mContext;
    private Runnable mPendingSignIn;
    private Future<?> mSignInTask;
    private boolean mIsWorking;
    private int mSignInNumber;

    void setContext(Context context) {
        // Only the application context is kept, so the model never holds a destroyed activity.
        mContext = context.getApplicationContext();
        // A sign-in requested before any context existed starts here.
        startPendingSignIn();
    }

    /**
     * An observer that registers while a sign-in runs is told at once that it has started.
     */
    public void registerObserver(Observer observer) {
        mObservers.add(observer);
        if (mIsWorking) {
            observer.onSignInStarted(this);
        }
    }

    public void unregisterObserver(Observer observer) {
        mObservers.remove(observer);
    }

    /**
     * Ignored while another sign-in runs.
     */
    public void signIn(final String login, final String password, final String deviceKey) {
        if (mIsWorking) {
            return;
        }
        mIsWorking = true;
        // Labels this run; finish drops the result if the number has changed since.
        final int number = ++mSignInNumber;
        // Observers are iterated over a copy, so one may unregister during its callback.
        for (Observer observer : new ArrayList<>(mObservers)) {
            observer.onSignInStarted(this);
        }
        mPendingSignIn = new Runnable() {
            @Override
            public void run() {
                BackendCommunicator communicator = CommunicatorFactory.createBackendCommunicator();
                // mContext is read when the task runs; startPendingSignIn submits only once it is
                // set.
                communicator.initialize(mContext);
                communicator.setDeviceKey(deviceKey);
                boolean succeeded = false;
                try {
                    succeeded = communicator.logIn(login, password);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish(number, succeeded, communicator.getLastErrorMessage());
            }
        };
        startPendingSignIn();
    }

    public void stopSignIn() {
        if (mSignInTask != null) {
            // cancel(true) interrupts the thread if the task has already started.
            mSignInTask.cancel(true);
        }
        mPendingSignIn = null;
        mSignInTask = null;
        mIsWorking = false;
        // Bumping the number makes finish ignore a stopped run. For example, run 1 is stopped, the
        // number becomes 2, and finish(1, ...) returns without notifying.
        mSignInNumber++;
    }

    private void startPendingSignIn() {
        if (mContext != null && mPendingSignIn != null) {
            // The runnable is cleared once submitted, so a later setContext does not submit it
            // again.
            mSignInTask = mExecutorService.submit(mPendingSignIn);
            mPendingSignIn = null;
        }
    }

    private void finish(final int number, final boolean succeeded, final String errorMessage) {
        // Posted to the main looper, so state changes and observer calls happen on the main
        // thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A stopped sign-in reports nothing
                if (number != mSignInNumber) {
                    return;
                }
                mIsWorking = false;
                mSignInTask = null;
                for (Observer observer : new ArrayList<>(mObservers)) {
                    if (succeeded) {
                        observer.onSignInSucceeded(LoginModel.this);
                    } else {
                        observer.onSignInFailed(LoginModel.this, errorMessage);
                    }
                }
            }
        });
    }
}
