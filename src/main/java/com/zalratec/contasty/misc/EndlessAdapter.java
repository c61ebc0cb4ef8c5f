package com.zalratec.contasty.misc;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a ListAdapter and adds one pending row after its rows. When the pending row is shown,
 * cacheInBackground() runs off the UI thread; then appendCachedData() runs on the UI thread and
 * the list is refreshed. The pending row stays, and the next page is fetched when it is shown
 * again, for as long as cacheInBackground() returns true.
 */
public abstract class EndlessAdapter extends BaseAdapter {

    private final ListAdapter wrapped;
    private View pendingView = null;
    private AsyncTask<Void, Void, Boolean> task = null;
    private boolean keepOnAppending = true;

    public EndlessAdapter(ListAdapter wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * The row shown at the end of the list while the next page is fetched.
     */
    protected abstract View getPendingView(ViewGroup parent);

    /**
     * Runs on a background thread. Returns true while there may be more rows to fetch.
     */
    protected abstract boolean cacheInBackground();

    /**
     * Runs on the UI thread after cacheInBackground(); adds the fetched rows to the wrapped adapter.
     */
    protected abstract void appendCachedData();

    public ListAdapter getWrappedAdapter() {
        return wrapped;
    }

    private boolean isPendingRow(int position) {
        return keepOnAppending && position == wrapped.getCount();
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + (keepOnAppending ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingRow(position) ? null : wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return isPendingRow(position) ? -1 : wrapped.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The pending row is never recycled into, nor from, the wrapped adapter's rows.
        return isPendingRow(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingRow(position) && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingRow(position)) {
            if (pendingView == null) {
                pendingView = getPendingView(parent);
            }
            if (task == null) {
                task = new AppendTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return pendingView;
        }
        return wrapped.getView(position, convertView, parent);
    }

    private class AppendTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return cacheInBackground();
        }

        @Override
        protected void onPostExecute(Boolean more) {
            keepOnAppending = more;
            appendCachedData();
            pendingView = null;
            task = null;
            notifyDataSetChanged();
        }
    }

}
