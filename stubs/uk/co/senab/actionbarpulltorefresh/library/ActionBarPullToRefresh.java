// Stand-in for ActionBar-PullToRefresh's uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh
// (the setup wizard that wires a PullToRefreshLayout), which no registry serves.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {
        private boolean mAllChildrenArePullable;
        private OnRefreshListener mListener;

        /**
         * Ignores the activity, which the library uses to place its refresh header over the Action
         * Bar.
         */
        private SetupWizard(Activity activity) {
        }

        public SetupWizard allChildrenArePullable() {
            mAllChildrenArePullable = true;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mAllChildrenArePullable, mListener);
        }
    }
}
