/*
 * Base for background services that report their run to a ResultReceiver passed in the intent
 * extras. onHandleIntent sends RUNNING, runs the subclass's onHandleCallbackIntent, and then
 * always sends SUCCESS or FAILURE. setFailure, sendMessage and sendProgress all write into one
 * callback bundle, so keys set earlier ride along in every later report, including the final one.
 */
package com.alrilio.android.leaguegenius.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

public abstract class CallbackService extends IntentService {

    public CallbackService(String name) {
        super(name);
    }
    private int mTaskId;
    private ResultReceiver mReceiver;
    private Bundle mCallbackBundle;
    private boolean mSuccessful;

    @Override
    protected void onHandleIntent(Intent intent) {

        mTaskId = intent.getIntExtra(ServiceManager.EXTRA_TASK_ID, 0);
        mReceiver = (ResultReceiver) intent.getParcelableExtra(ServiceManager.EXTRA_RESULT_RECEIVER);
        // The bundle normally already holds EXTRA_TASK_ID, which the receiver uses to match the
        // report to its task; when the intent has no extras, the id is added by hand.
        mCallbackBundle = intent.getExtras();
        if (mCallbackBundle == null) {
            mCallbackBundle = new Bundle();
            mCallbackBundle.putInt(ServiceManager.EXTRA_TASK_ID, mTaskId);
        }

        // Reset for each intent, because an IntentService handles queued intents one after another
        // on the same instance, and a failure flag left from the previous one would otherwise
        // carry over.
        setSuccessful();

        try {
            sendMessage(ServiceManager.STATUS_RUNNING, mCallbackBundle);
            onHandleCallbackIntent(intent);
        } catch (Exception ex) {
            // Any exception becomes ERROR_CODE_UNKNOWN_ERROR, with the exception stored in the
            // bundle.
            setFailure(ServiceManager.ERROR_CODE_UNKNOWN_ERROR, ex);
        } finally {
            sendMessage(
                    mSuccessful ?
                            ServiceManager.STATUS_SUCCESS : ServiceManager.STATUS_FAILURE,
                    mCallbackBundle);
        }
    }

    public void setSuccessful() {
        mSuccessful = true;
    }

    public void setFailure(int error_code, Exception ex_val) {
        mSuccessful = false;
        mCallbackBundle.putInt(ServiceManager.EXTRA_ERROR_CODE, error_code);
        mCallbackBundle.putSerializable(ServiceManager.EXTRA_EXCEPTION, ex_val);
    }

    /**
     * Without a receiver, reports are dropped silently.
     */
    public void sendMessage(int status, Bundle b) {
        if (mReceiver != null) {
            mReceiver.send(status, b);
        }
    }

    public void sendMessage(int status, String message) {
        mCallbackBundle.putString(ServiceManager.EXTRA_MESSAGE, message);
        sendMessage(status, mCallbackBundle);
    }

    public void sendProgress(int status, int progress) {
        mCallbackBundle.putInt(ServiceManager.EXTRA_PROGRESS, progress);
        sendMessage(status, mCallbackBundle);
    }

    public abstract void onHandleCallbackIntent(Intent callbackintent);

    public Bundle getCallbackBundle() {
        return mCallbackBundle;
    }
}
