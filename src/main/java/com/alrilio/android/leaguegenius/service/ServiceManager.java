/*
 * Runs ServiceTasks by starting their CallbackService and routes each status those services report
 * back to named client listeners. submitTask either returns the id of an equal task already
 * tracked, or assigns the next id, records PENDING, tells the client, and starts the service with
 * the id and this receiver in its extras. Reports come back through onReceiveResult, which appends
 * them to the task and calls each subscribed client's listener. A client is unsubscribed once it
 * has seen SUCCESS or FAILURE, through its listener or by polling getTasks, and the task leaves
 * mTasks when no client remains.
 */
package com.alrilio.android.leaguegenius.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager extends ResultReceiver {

    public static final String EXTRA_TASK_ID = "sm_task_id";
    public static final String EXTRA_RESULT_RECEIVER = "sm_result_receiver";
    public static final String EXTRA_ERROR_CODE = "sm_error_code";
    public static final String EXTRA_EXCEPTION = "sm_exception";
    public static final String EXTRA_MESSAGE = "sm_message";
    public static final String EXTRA_PROGRESS = "sm_progress";
    /**
     * Statuses in lifecycle order: NONE on a new task, PENDING on submit, RUNNING when the service
     * starts. SUCCESS and FAILURE are terminal and end a client's subscription.
     */
    public static final int STATUS_NONE = 1;
    public static final int STATUS_PENDING = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_SUCCESS = 4;
    public static final int STATUS_FAILURE = 5;
    /**
     * ERROR_CODE_UNKNOWN_ERROR is what CallbackService records for an uncaught exception and what
     * ServiceResult.getErrorCode returns when no code was stored.
     */
    public static final int ERROR_CODE_UNKNOWN_ERROR = 256;
    public static final int ERROR_CODE_NO_CONNECTION = 512;

    private static final String TAG = "ServiceManager";
    private static ServiceManager sInstance;

    /**
     * mTasks and mClientTaskMap share task ids as keys; mListeners is keyed by the client names
     * stored in mClientTaskMap.
     */
    private ConcurrentHashMap<Integer, ServiceTask> mTasks;
    private ConcurrentHashMap<String, ServiceResultListener> mListeners;
    private ConcurrentHashMap<Integer, Vector<String>> mClientTaskMap;
    /**
     * Starts at 0 and is incremented before use, so the first id is 1 and id 0, the fallback in
     * onReceiveResult, never names a task.
     */
    private int mTaskCounter;

    /**
     * destroy sets the instance to null, so the next call builds a fresh manager whose ids start
     * again at 1.
     */
    public static synchronized ServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceManager();
        }
        return sInstance;
    }

    private ServiceManager() {
        // The no-argument Handler binds to the current thread's Looper, so the first getInstance
        // must run on a thread that has one, and onReceiveResult then runs on that thread.
        super(new Handler());
        mTasks = new ConcurrentHashMap<Integer, ServiceTask>();
        mListeners = new ConcurrentHashMap<String, ServiceResultListener>();
        mClientTaskMap = new ConcurrentHashMap<Integer, Vector<String>>();
        mTaskCounter = 0;
        Log.i(TAG, "Service Manager created");
    }

    /**
     * Services already started keep this object as their receiver; their later reports find no
     * task and are ignored.
     */
    public void destroy() {
        mListeners.clear();
        mTasks.clear();
        mClientTaskMap.clear();
        sInstance = null;
        Log.i(TAG, "Service Manager destroyed");
    }

    public void registerListener(String name, ServiceResultListener listener) {
        mListeners.put(name, listener);
    }

    public void unregisterListener(String name) {
        mListeners.remove(name);
    }

    public void clearListeners() {
        mListeners.clear();
    }

    public int submitTask(Context ctx, String clientName, ServiceTask serviceTask) {
        return submitTask(ctx, clientName, serviceTask, false);
    }

    /**
     * A sticky submission skips the duplicate search and always starts a new service run.
     */
    public int submitTask(Context context, String clientName,
                          ServiceTask serviceTask, boolean stickie) {

        // Check for duplicate tasks, but skip check if a sticky task is being submitted.
        if (!stickie) {
            for (Integer taskId : mTasks.keySet()) {
                ServiceTask t = mTasks.get(taskId);
                if (t != null && t.equals(serviceTask)) {
                    Log.i(TAG, "Duplicate task found, skipping");
                    Vector<String> clients = mClientTaskMap.get(taskId);
                    // A client that is not yet subscribed gets the task's latest status at once.
                    // It is subscribed only if it has no listener, so that it can poll getTasks,
                    // or if the task is not finished. For example, a task already at SUCCESS with
                    // a registered listener reports SUCCESS once and does not add the client.
                    if (clients != null && !clients.contains(clientName)) {
                        ServiceResultListener l = mListeners.get(clientName);
                        ServiceTask.ServiceResult r = t.getMostRecentResult();
                        int status = r.getStatus();
                        if (l != null) {
                            l.onServiceResult(t, status, r.getResultData());
                        }
                        if (l == null || (ServiceManager.STATUS_SUCCESS != status &&
                                ServiceManager.STATUS_FAILURE != status)) {
                            clients.add(clientName);
                        }
                    }
                    return (taskId);
                }
            }
        }

        //Add the task
        int taskId = ++mTaskCounter;
        serviceTask.addResult(STATUS_PENDING, Bundle.EMPTY);

        mTasks.put(taskId, serviceTask);
        Vector<String> clients = new Vector<String>();
        clients.add(clientName);
        mClientTaskMap.put(taskId, clients);

        // Inform calling client of task status (if a listener exists for them)
        ServiceTask.ServiceResult r = serviceTask.getMostRecentResult();
        ServiceResultListener l = mListeners.get(clientName);
        if (l != null) {
            l.onServiceResult(serviceTask, r.getStatus(), r.getResultData());
        }

        // Submit the task
        Intent intent = serviceTask.buildIntent(context);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_RESULT_RECEIVER, this);
        context.startService(intent);

        return (taskId);
    }

    /**
     * Unknown or already removed ids read as STATUS_NONE, so a finished task that has been cleaned
     * up reports NONE, not SUCCESS.
     */
    public int getTaskStatus(int taskId) {
        ServiceTask t = mTasks.get(taskId);
        return (t != null ? t.getMostRecentResult().getStatus() : STATUS_NONE);
    }

    public List<ServiceTask> getTasks(String clientName) {
        List<ServiceTask> tasks = new ArrayList<ServiceTask>();

        List<Integer> taskIdsToRemove = new ArrayList<Integer>();

        // Loop through all tasks that exist
        for (int taskId : mTasks.keySet()) {
            ServiceTask t = mTasks.get(taskId);
            Vector<String> clients = mClientTaskMap.get(taskId);
            if (t != null && clients != null) {
                // Does it match the caller
                if (clients.contains(clientName)) {
                    tasks.add(t);
                    // Check if complete and client is in list, if so
                    // remove client
                    // remove entirety if no clients left
                    int status = t.getMostRecentResult().getStatus();
                    if (ServiceManager.STATUS_SUCCESS == status ||
                            ServiceManager.STATUS_FAILURE == status) {
                        clients.remove(clientName);
                        if (clients.isEmpty()) {
                            taskIdsToRemove.add(taskId);
                        }
                    }
                }

            }
        }

        for (int taskId : taskIdsToRemove) {
            mTasks.remove(taskId);
        }

        return (tasks);
    }

    @Override
    protected void onReceiveResult(int status, Bundle data) {

        // Pull out the task id
        int taskId = 0;
        if (data != null) {
            taskId = data.getInt(EXTRA_TASK_ID, 0);
        }

        // Look up the task
        ServiceTask st = mTasks.get(taskId);
        if (st != null) {

            // Record the status in the task
            st.addResult(status, data);

            // Notify the listeners
            Vector<String> clients = mClientTaskMap.get(taskId);
            if (clients != null) {
                List<String> clientsToRemove = new ArrayList<String>();
                // Loop through clients to and call onServiceResult on listeners
                for (String clientName : clients) {
                    ServiceResultListener l = mListeners.get(clientName);
                    // Clients without a listener stay subscribed after a terminal status, keeping
                    // the task alive until they poll getTasks.
                    if (l != null) {
                        // Call this clients listener
                        l.onServiceResult(st, status, data);
                        if (ServiceManager.STATUS_SUCCESS == status ||
                                ServiceManager.STATUS_FAILURE == status) {
                            clientsToRemove.add(clientName);
                        }
                    }
                }

                // Remove clients from map that have got success or failure message
                for (String clientName : clientsToRemove) {
                    clients.remove(clientName);
                }

                // If there are no clients remaining then remove the task
                if (clients.isEmpty()) {
                    mTasks.remove(taskId);
                }
            }
        }

    }

    public interface ServiceResultListener {
        public void onServiceResult(ServiceTask task, int status, Bundle data);
    }

}
