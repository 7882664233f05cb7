/*
 * A started service that runs sync commands in the background and reports their progress.
 * onStartCommand reads COMMAND_NAME from the intent, and getProcessorForIntent maps the
 * sync-related commands to a SyncDataProcessor. Each command is wrapped in a Task and queued on a
 * single-thread executor, so commands run one at a time in arrival order. While a Task runs, it
 * records IN_PROGRESS and the command in the default SharedPreferences and sends BROADCAST_ACTION
 * intents carrying STATUS_START, STATUS_ERROR or STATUS_FINISH. It then asks to stop the service
 * for its own start id.
 */
package com.dranomex.leader.nadc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dranomex.leader.nadc.R;
import com.dranomex.leader.nadc.system.SystemUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ServiceDranomexApi extends Service {
	final String LOG_TAG = "ServiceDranomexApi";

	public static final String IN_PROGRESS = "ServiceDranomexApi.inProgress";
	public static final String BROADCAST_ACTION = "com.dranomex.leader.nadc.service.service-expodatapi-backbroadcast";
	public static final String UNREAD_MESSAGES_WAS_UPDATED = "UNREAD_MESSAGES_WAS_UPDATED";
	public static final String COMMAND_NAME = "COMMAND_NAME";
	public static final String SYNC_DATA_NO_TIMEOUT = "SYNC_DATA_NO_TIMEOUT";
	public static final String SYNC_DATA = "SYNC_DATA";
	public static final String REFRESH_NEXT_EXPOSITIONS_ONLY = "REFRESH_NEXT_EXPOSITIONS_ONLY";
	public static final String RELOAD_DATA = "RELOAD_DATA";
	public static final String ONLY_UPLOAD_NEW_DATA = "UPLOAD_DATA";
	public static final String GET_NEXT_EXPOSITIONS = "GET_NEXT_EXPOSITIONS";
	public static final String GET_DATA = "GET_DATA";
	public static final String LOGOUT = "LOGOUT";

	public static final String PARAM_STATUS = "STATUS";
	public static final int STATUS_START = 100;
	public static final int STATUS_FINISH = 200;
	public static final int STATUS_ERROR = 300;
	public static final int STATUS_RELOAD = 400;

	public static final String ERROR_TEXT = "ERROR_TEXT";

	private ExecutorService mExecutor;
	private String mLastCommand;

	public ServiceDranomexApi() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "onCreate");
		mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand");
        handleStartCommand(startId, intent);
        // Not sticky: if the system kills the service, it is not restarted, and queued commands do
        // not run.
        return START_NOT_STICKY;
    }

	private void handleStartCommand(int startId, Intent intent){
		if (intent != null){
			CommandProcessor processor = getProcessorForIntent(intent);
			if (processor != null){
				acyncExecuteCommandProcesor(startId, processor, intent);
			}
		}
	}

	private CommandProcessor getProcessorForIntent(Intent intent){
		CommandProcessor processor = null;
		Bundle extras = intent.getExtras();
		if (extras == null) return null;
		String command = extras.getString(COMMAND_NAME);
		// Each Task copies it when made, so a queued task reports its own command.
		mLastCommand = command;
		if (command == null) return null;

		// RELOAD_DATA is matched ignoring case and the others exactly. Any other command, such as
		// GET_DATA or LOGOUT, gets no processor, and its intent is ignored.
		if (command.equalsIgnoreCase(RELOAD_DATA) || command.equals(SYNC_DATA)
				|| command.equals(GET_NEXT_EXPOSITIONS) || command.equals(ONLY_UPLOAD_NEW_DATA)
				|| command.equals(REFRESH_NEXT_EXPOSITIONS_ONLY) || command.equals(SYNC_DATA_NO_TIMEOUT)){
			processor = new SyncDataProcessor();
		}

		return processor;
	}

	class Task implements Runnable {
		int mStartId;
		CommandProcessor mProcessor;
		Intent mIntent;
		String mLastCommand = ServiceDranomexApi.this.mLastCommand;

		public Task(int startId, CommandProcessor processor, Intent intent){
			mStartId = startId;
			mProcessor = processor;
			mIntent = intent;
		}

		@Override
		public void run() {
			// commit writes synchronously, so the in-progress state is stored before the network
			// work begins.
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor ed = sharedPref.edit();
			ed.putString(COMMAND_NAME, mLastCommand);
			ed.putBoolean(IN_PROGRESS, true);
			ed.commit();

			try {
				// Without a network, the missing-connection message is thrown so that it takes the
				// same error path as a failed command: an ERROR broadcast with that text, then
				// FINISH.
				if(SystemUtils.isNetworkAvailable(ServiceDranomexApi.this)){
					sendStartBroadcast(ServiceDranomexApi.this, mLastCommand, STATUS_START);
					mProcessor.processCommand(getBaseContext(), mIntent);
					sendStartBroadcast(ServiceDranomexApi.this, mLastCommand, STATUS_FINISH);
				} else {
					throw new Exception(getResources().getString(R.string.error_no_inet_connection));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// FINISH is sent on both success and failure, and
				// SyncDataProcessor.clearNotification is called only on this failure path.
				sendStartBroadcast(ServiceDranomexApi.this, mLastCommand, STATUS_ERROR, e.getMessage());
				sendStartBroadcast(ServiceDranomexApi.this, mLastCommand, STATUS_FINISH);
				SyncDataProcessor.clearNotification(ServiceDranomexApi.this);
			}

			// The flags are cleared after either path, because the catch swallows the exception.
			ed.remove(COMMAND_NAME);
			ed.putBoolean(IN_PROGRESS, false);
			ed.commit();

			stop();
		}

		void stop() {
			// stopSelfResult stops the service only when mStartId is the most recent start id, so
			// a command queued after this one keeps the service running.
			Log.d(LOG_TAG, "Task#" + mStartId + " end, stopSelfResult(" + mStartId + ") = " + stopSelfResult(mStartId));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; callers reach the service only through start intents and
		// receive results through broadcasts.
		return null;
	}
	
	private void acyncExecuteCommandProcesor(int startId, CommandProcessor processor, Intent intent){
        Task task = new Task(startId, processor, intent);
        mExecutor.execute(task);
    }
	
	public static void sendStartBroadcast(Context ctx, String commandName, int status){
		sendStartBroadcast(ctx, commandName, status, null);
	}
	
	/**
	 * The error text is added only when it is non-null, and the broadcast is addressed by action
	 * name alone.
	 */
	public static void sendStartBroadcast(Context ctx, String commandName, int status, String errorText){
		Intent intent = new Intent(BROADCAST_ACTION);
		intent.putExtra(COMMAND_NAME, commandName);
		intent.putExtra(PARAM_STATUS, status);
		if (errorText != null){
			intent.putExtra(ERROR_TEXT, errorText);
		}
        ctx.sendBroadcast(intent);
	}
}
