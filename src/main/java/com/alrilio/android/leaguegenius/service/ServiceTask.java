/*
 * Describes one unit of background work: the CallbackService class to start, plus an action,
 * categories, extras and an opaque token, from which buildIntent makes the start intent. It also
 * keeps a time-stamped history of the statuses ServiceManager reports, as ServiceResult entries
 * whose accessors read progress, message, exception and error code out of the stored bundle.
 * equals and hashCode define when two tasks count as the same work, which ServiceManager uses to
 * attach a new submission to one already tracked.
 */
package com.alrilio.android.leaguegenius.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ServiceTask {
    /**
     * One status report; the bundle is kept as received, and the getters below fall back to
     * defaults when it is null.
     */
    public static class ServiceResult {
        private int mStatus;
        private Bundle mResultData;
        private long mTimestamp;

        public ServiceResult(int status, Bundle data, long timestamp) {
            mStatus = status;
            mResultData = data;
            mTimestamp = timestamp;
        }

        public int getStatus() {
            return (mStatus);
        }

        public Bundle getResultData() {
            return (mResultData);
        }

        public long getTimestamp() {
            return (mTimestamp);
        }

        public int getProgress() {
            int progress = 0;
            if (mResultData != null) {
                progress = mResultData.getInt(ServiceManager.EXTRA_PROGRESS, 0);
            }
            return (progress);
        }

        /**
         * An empty string comes back only when there is no bundle; a bundle without the message
         * key yields null from getString.
         */
        public String getMessage() {
            String message = new String();
            if (mResultData != null) {
                message = mResultData.getString(ServiceManager.EXTRA_MESSAGE);
            }
            return (message);
        }

        public Exception getException() {
            Exception ex = null;
            if (mResultData != null) {
                ex = (Exception) mResultData.getSerializable(ServiceManager.EXTRA_EXCEPTION);
            }
            return (ex);
        }

        /**
         * Defaults to ERROR_CODE_UNKNOWN_ERROR when nothing was stored, so a successful result
         * also reads 256.
         */
        public int getErrorCode() {
            int errorCode = ServiceManager.ERROR_CODE_UNKNOWN_ERROR;
            if (mResultData != null) {
                errorCode = mResultData.getInt(ServiceManager.EXTRA_ERROR_CODE, errorCode);
            }
            return (errorCode);
        }
    }

    private Class<? extends CallbackService> mServiceClass;
    private String mAction;
    private Vector<String> mCategories;
    private Object mToken;
    private Bundle mExtras;
    private Vector<ServiceResult> mResultHistory;
    private ServiceResult mMostRecentResult;

    /**
     * Seeding the history with STATUS_NONE means getMostRecentResult never returns null, which
     * ServiceManager relies on when it reads a task's status.
     */
    public ServiceTask(Class<? extends CallbackService> serviceClass) {
        mServiceClass = serviceClass;
        mCategories = new Vector<String>();
        mExtras = new Bundle();
        mResultHistory = new Vector<ServiceResult>();
        addResult(ServiceManager.STATUS_NONE, Bundle.EMPTY);
    }

    /**
     * Each report is appended and none is replaced; the timestamp is wall-clock milliseconds at
     * the time of recording.
     */
    public void addResult(int status, Bundle data) {
        long now = System.currentTimeMillis();
        ServiceResult r = new ServiceResult(status, data, now);
        mResultHistory.add(r);
        mMostRecentResult = r;
    }

    public ServiceResult getMostRecentResult() {
        return (mMostRecentResult);
    }

    public List<ServiceResult> getResultHistory() {
        return (mResultHistory);
    }

    public void setAction(String action) {
        this.mAction = action;
    }

    public void addCategory(String category) {
        mCategories.add(category);
    }

    public void setToken(Object token) {
        this.mToken = token;
    }

    public Object getToken() {
        return (this.mToken);
    }

    public Bundle getExtras() {
        return (mExtras);
    }

    /**
     * A null argument becomes an empty bundle, so buildIntent and equals keep a non-null extras
     * object.
     */
    public void setExtras(Bundle extrasBundle) {
        this.mExtras = (extrasBundle != null) ? extrasBundle : new Bundle();
    }

    /**
     * The intent names the service class explicitly, a null action is set as null, and categories
     * are added in insertion order.
     */
    public Intent buildIntent(Context ctx) {
        Intent i = new Intent(ctx, mServiceClass);
        i.setAction(this.mAction);
        i.putExtras(mExtras);
        for (String category : mCategories) {
            i.addCategory(category);
        }
        return (i);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals compares symmetrically, so equal tasks share a hash.
        int result = 17;
        // Service class and extras are left out of the hash, so tasks that differ only in those
        // collide in hash but are still told apart by equals.
        result = 31 * result + (mAction == null ? 0 : mAction.hashCode());
        result = 31 * result + (mCategories == null ? 0 : mCategories.hashCode());
        result = 31 * result + (mToken == null ? 0 : mToken.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        ServiceTask other = (ServiceTask) o;

        if (mAction == null) {
            if (other.mAction != null) {
                return false;
            }
        } else if (!mAction.equals(other.mAction)) {
            return false;
        }

        // Vector equality is order-sensitive: categories [a, b] and [b, a] make two tasks unequal.
        if (mCategories == null) {
            if (other.mCategories != null) {
                return false;
            }
        } else if (!mCategories.equals(other.mCategories)) {
            return false;
        }

        if (mToken == null) {
            if (other.mToken != null) {
                return false;
            }
        } else if (!mToken.equals(other.mToken)) {
            return false;
        }

        // Service classes are compared by canonical name.
        if (mServiceClass != null) {
            // The class is checked only when this task has one; a null class here accepts any
            // class on the other side.
            if (other.mServiceClass == null ||
                    !mServiceClass.getCanonicalName().equals(other.mServiceClass.getCanonicalName())) {
                return false;
            }
        }

        // Extras match when both bundles hold the same number of keys and every key maps to values
        // that are equal under equals. For example, "7" and 7 under the same key differ, and array
        // values match only when they are the same array.
        if (mExtras != null) {
            if (other.mExtras == null) {
                return false;
            }

            Set<String> ourKeys = mExtras.keySet();
            Set<String> otherKeys = other.mExtras.keySet();

            if (ourKeys.size() != otherKeys.size()) {
                return false;
            }

            for (String key : ourKeys) {
                if (!other.mExtras.containsKey(key)) {
                    return false;
                }

                Object otherValue = other.mExtras.get(key);
                Object ourValue = mExtras.get(key);

                if (otherValue != null) {
                    if (!otherValue.equals(ourValue)) {
                        return false;
                    }
                } else {
                    if (ourValue != null) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
