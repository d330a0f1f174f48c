/*
 * Lists the application's collected errors and warnings, with at most one row expanded at a time
 * to show its stack trace. update() copies the shared error handler's list into a fresh adapter,
 * so any expanded row collapses each time it runs. The clear button empties the handler, reloads
 * the list and cancels notifications, while tapping a row toggles its expansion through the
 * adapter.
 */
package com.braderix.smsexport.v2.bundle;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Activity showing list of errors which occurred during runtime.
 */
public final class ErrorActivity extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_activity);

        // The handler is emptied before update() so the reloaded list comes back empty.
        findViewById(R.id.errorClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	SMSExportApplication.getInstance().getErrorHandler().clear();
                update();
                SMSExportApplication.getInstance().getNotificator().cancelNotifications();
            }
        });

        update();
    }

    private void update() {
        // getErrors returns a copy, so errors reported later appear only after the next update().
        final List<ErrorHandler.ErrorInfo> errors = SMSExportApplication.getInstance().getErrorHandler().getErrors();
        setListAdapter(new ErrorListAdapter(errors));
    }

    /**
     * The position indexes the same list the adapter displays, so it can be passed straight to
     * toggle.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ((ErrorListAdapter) getListAdapter()).toggle(position);
    }

    private class ErrorListAdapter extends BaseAdapter {
        private final List<ErrorHandler.ErrorInfo> errors;
        private final LayoutInflater inflater;
        /**
         * -1 means no row is expanded; holding one index means expanding a row collapses the
         * previous one.
         */
        private int expanded = -1;

        public ErrorListAdapter(List<ErrorHandler.ErrorInfo> errors) {
            this.errors = errors;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return errors.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the ErrorInfo; rows read from errors
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            if (convertView == null) {
                // attachToRoot is false because the ListView attaches the row itself; recycled
                // views skip inflation, so every field below is set again for each position.
                view = inflater.inflate(R.layout.error_activity_item, getListView(), false);
            } else {
                view = convertView;
            }

            final boolean isExpanded = position == expanded;

            final ErrorHandler.ErrorInfo errorInfo = errors.get(position);
            ((TextView) view.findViewById(R.id.errorItemMessage)).setText(errorInfo.message);
            ((ImageView) view.findViewById(R.id.errorItemExpanded)).setImageResource(isExpanded ? R.drawable.expander_ic_maximized : R.drawable.expander_ic_minimized);

            final TextView stacktrace = (TextView) view.findViewById(R.id.errorItemStacktrace);
            // A collapsed row is cleared and hidden because a recycled view may still hold another
            // row's trace; stacktrace is null when no cause was given.
            stacktrace.setText(isExpanded ? errorInfo.stacktrace : "");
            stacktrace.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            return view;
        }

        /**
         * With expanded at 2, toggle(2) sets -1 and toggle(5) sets 5; notifyDataSetChanged then
         * redraws the rows.
         */
        public void toggle(int position) {
            if (expanded == position) {
                expanded = -1;
            } else {
                expanded = position;
            }

            notifyDataSetChanged();
        }
    }
}
