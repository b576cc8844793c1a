/*
 * Base screen for instrument reports. It shows an expandable list whose groups are per-tag
 * averages of the events in the subclass's group, and whose children are the single events behind
 * each average. All database work is wrapped in DBOperations objects and queued by doDataIO on one
 * background thread. Results come back as ReportCursorWrapper messages to mHandler, which installs
 * them on the adapter. Expanding a group starts its child query, and mOpenGroupSet remembers
 * expanded positions so that a group reload can fetch their children again and reopen them.
 */
package com.motorola.camera.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.instrumentreport.DebugReportDisplayStrings;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public abstract class ReportFragment extends Fragment implements RequeryBehavior {

    /**
     * These codes serve both as Message.what values and as ReportCursorWrapper tags; the view
     * binder uses the CHILD_DATA_IO tag to tell child rows from group rows.
     */
    private static final int GROUP_DATA_IO = 1;
    private static final int CHILD_DATA_IO = 2;
    private static final int CLEAR_DATA_IO = 3;
    private static final String STATIC_TAG = ReportFragment.class.getSimpleName();
    /**
     * Uses the runtime subclass name, so each report screen keeps its own switch preference key.
     */
    protected final String TAG = getClass().getSimpleName();
    protected static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    // fields
    private Set<Integer> mOpenGroupSet = new HashSet<Integer>();
    private SimpleCursorTreeAdapter mAdapter;
    private ExpandableListView mExpandableListView;
    /**
     * Created lazily by doDataIO and shut down in onDestroyView.
     */
    private ExecutorService mExecutor;

    // Constants
    private static final String COLLECTION_RAWQUERY = "select keytag, ROUND(AVG(keyvalue), 0) as keyvalue, frontcamera, coldstart, _id from events"
            + " WHERE keytype = ? and taglevel = ? group by keytag,frontcamera,coldstart order by keytag ASC";

    /**
     * Returns every event matching one group's keytag, camera and cold-start values, newest first,
     * with keyvalue raw rather than averaged.
     */
    private static final String KEYTAG_RAWQUERY = "select keytag, keyvalue, frontcamera, coldstart, flash, focus, hdr, _id from events"
            + " WHERE keytag = ? and frontcamera = ? and coldstart = ? order by timestamp DESC";

    /**
     * Used as the delete where clause, removing every event of the subclass's keytype.
     */
    private static final String CLEAR_RAWQUERY = "keytype = ?";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.instrument_report_container, container, false);
        assert view != null;

        Button clear = (Button) view.findViewById(R.id.instrument_report_clear_btn);

        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both operations go to the same single-thread executor, so the delete finishes
                // before the reload query runs.
                doDataIO(new ClearDataDBOperation());
                doDataIO(new GetGroupDataDBOperation());
            }

        });

        // expandable list view
        mExpandableListView = (ExpandableListView) view.findViewById(R.id.instrumentReport);

        mExpandableListView.setOnChildClickListener(new ReportListChildClickListener());

        mAdapter = new ReportListAdapter(CameraApp.getInstance(),
                R.layout.instrument_report_group_item,
                new String[] {
                        "keytag", "keyvalue"
                }, new int[] {
                        R.id.tagHeader, R.id.tagValue
                }, R.layout.instrument_report_child_item,
                new String[] {
                        "keytag", "keyvalue"
                }, new int[] {
                        R.id.tagHeader, R.id.tagValue
                });


        // keyvalue is shown as stored; every other column is turned into display text, with a flag
        // telling whether the row is a child.
        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int index) {
                // The cast holds because both handler branches hand the adapter only
                // ReportCursorWrapper cursors.
                ReportCursorWrapper reportCursor = (ReportCursorWrapper) cursor;
                TextView tv = (TextView) view;

                if (reportCursor.getColumnName(index).equals("keyvalue")) {
                    tv.setText(reportCursor.getString(index));
                    return true;
                }
                tv.setText(DebugReportDisplayStrings.getInstance().getDisplayString(
                        reportCursor.getString(index), cursor,
                        reportCursor.mTag == CHILD_DATA_IO));

                return true;
            }

        });
        // Set up our adapter
        mExpandableListView.setAdapter(mAdapter);
        // Loads the groups for the first time; children load only when a group is expanded.
        doDataIO(new GetGroupDataDBOperation());

        boolean checkboxOringinalStatus = retrieveCheckBoxStatus();
        Switch settingSwitch = (Switch) view.findViewById(R.id.instrument_report_switch_btn);
        // The switch shows the inverse of the stored flag. With CurrentReportFragment's default of
        // true, for example, the switch starts unchecked.
        settingSwitch.setChecked(!checkboxOringinalStatus);
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                final CameraApp cameraApp = CameraApp.getInstance();
                final SharedPreferences pref = cameraApp.getDebugReportPreferences();
                final SharedPreferences.Editor editor;
                if (pref != null) {
                    editor = pref.edit();
                    // Stores the inverse again, keeping the same mapping that onCreateView reads
                    // back.
                    editor.putBoolean(TAG, !isChecked);
                    editor.apply();

                }
            }

        });

        return view;

    }

    @Override
    public void onDestroyView () {
        // Closes the group cursor and all children cursors held by the adapter.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        if (mExecutor != null) {
            try {
                // shutdown lets queued operations finish but refuses new ones; a later doDataIO
                // call then builds a fresh executor.
                mExecutor.shutdown();
            } catch (SecurityException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "security exeception:" + e);
                }
            }
        }
        super.onDestroyView();
    }

    private static class GetDataFromDBThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable run) {
            // Gives each database worker thread the base class name.
            return new Thread(run, STATIC_TAG);
        }

    }

    /**
     * The keytype value used both to select the report's events and to clear them.
     */
    protected abstract String getGroup();

    /**
     * Reads the flag stored under TAG, false when unset; subclasses may override the default.
     */
    protected boolean retrieveCheckBoxStatus() {
        final CameraApp cameraApp = CameraApp.getInstance();
        final SharedPreferences pref = cameraApp.getDebugReportPreferences();
        return pref.getBoolean(TAG, false);
    }

    private class GetGroupDataDBOperation extends DBOperations {

        @Override
        public void query() {

            Bundle args = new Bundle();

            // The second argument restricts rows to taglevel "0". Rows are averaged per keytag,
            // camera and cold-start value and rounded; for example, values 100 and 101 average to
            // 100.5, which SQLite's ROUND gives as 101.
            String[] selectionArgs = new String[] {
                    getGroup(), "0"
            };

            args.putString("RAW_SQL", COLLECTION_RAWQUERY);
            args.putStringArray("SELECTION_ARGS", selectionArgs);

            Cursor cursor = InstrumentReportDBAccessor.getInstance().rawQueryData(
                    args);

            // A null cursor sends no message, so the list keeps showing its previous groups.
            if (cursor != null) {
                ReportCursorWrapper wrappedResult = new ReportCursorWrapper(cursor,
                        GROUP_DATA_IO);

                Message msg = new Message();
                msg.what = GROUP_DATA_IO;
                msg.obj = wrappedResult;

                mHandler.sendMessage(msg);
            }

        }

    }

    private class GetChildDataDBOperation extends DBOperations {
        private int mGroupPosition;
        private Cursor mGroupCursor;
        private String[] mChildSelectionArgs;

        public GetChildDataDBOperation(Cursor cursor) {
            mGroupCursor = cursor;
            // The position and group values are read now, on the UI thread, because the shared
            // group cursor may move or close before the background query runs.
            mGroupPosition = mGroupCursor.getPosition();
            mChildSelectionArgs = new String[] {
                    mGroupCursor.getString(mGroupCursor.getColumnIndex("keytag")),
                    mGroupCursor.getString(mGroupCursor
                            .getColumnIndex("frontcamera")),
                    mGroupCursor.getString(mGroupCursor.getColumnIndex("coldstart")),
            };

        }

        @SuppressWarnings("static-access")
        @Override
        public void query() {

            // A group cursor that was closed in the meantime means its row is gone, so the query
            // is skipped.
            if (mGroupCursor.isClosed()) {
                return;
            }

            Bundle args = new Bundle();

            args.putString("RAW_SQL", KEYTAG_RAWQUERY);
            args.putStringArray("SELECTION_ARGS", mChildSelectionArgs);

            Cursor childCursor = InstrumentReportDBAccessor.getInstance().rawQueryData(
                    args);

            if (childCursor != null) {
                ReportCursorWrapper wrapperCursor = new ReportCursorWrapper(childCursor,
                        CHILD_DATA_IO);

                Message msg = new Message();
                msg.what = CHILD_DATA_IO;
                msg.obj = wrapperCursor;
                // arg1 carries the group position so the handler knows which group the children
                // belong to.
                msg.arg1 = mGroupPosition;
                mHandler.sendMessage(msg);
            }

        }

    }

    private class ClearDataDBOperation extends DBOperations {

        @SuppressWarnings("static-access")
        @Override
        public void query() {

            Bundle args = new Bundle();

            String[] selectionArgs = new String[] {getGroup()};

            args.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
            args.putStringArray("WHERE_ARGS", selectionArgs);


            InstrumentReportDBAccessor.getInstance().deleteData(
                    args);


            // The message is sent whether or not anything was deleted; it carries no cursor.
            Message msg = new Message();
            msg.what = CLEAR_DATA_IO;

            mHandler.sendMessage(msg);

        }

    }

    /**
     * query runs on the executor thread and must pass any UI change to mHandler as a message.
     */
    private abstract class DBOperations {

        public abstract void query();
    }

    private class ReportListAdapter extends SimpleCursorTreeAdapter {

        public ReportListAdapter(Context context,
                int groupLayout,
                String[] groupFrom,
                int[] groupTo,
                int childLayout,
                String[] childFrom,
                int[] childTo) {
            super(context, null, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        }

        @Override
        protected ReportCursorWrapper getChildrenCursor(Cursor cursor) {
            // Children are loaded asynchronously and delivered through mHandler
            doDataIO(new GetChildDataDBOperation((ReportCursorWrapper) cursor));
            // Returning null leaves the group without children until the handler installs the
            // cursor through setChildrenCursor.
            return null;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Recorded so that a later group reload can fetch this group's children and expand it
            // again.
            mOpenGroupSet.add(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            mOpenGroupSet.remove(groupPosition);
        }

    }

    private class ReportListChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition, long id) {
            // Returning true consumes child clicks, so tapping an event row does nothing.
            return true;
        }

    }

    private class ReportCursorWrapper extends CursorWrapper {
        /**
         * Holds the message code of the query that produced the cursor.
         */
        private int mTag;

        ReportCursorWrapper(Cursor cursor, int tag) {
            super(cursor);
            mTag = tag;
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and the adapter and list are changed only there.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A cursor that arrives after the view is gone is closed.
            if (mAdapter == null) {
                if (msg.obj instanceof Cursor) {
                    ((Cursor) msg.obj).close();
                }
                return;
            }
            ReportCursorWrapper reportCursor;
            switch (msg.what) {
                case GROUP_DATA_IO:
                    reportCursor = (ReportCursorWrapper) msg.obj;
                    if (reportCursor != null) {
                        mAdapter.setGroupCursor(reportCursor);

                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            if (mOpenGroupSet.contains(i)) {
                                // The cursor must be moved before the operation is built, because
                                // the constructor reads the position and key values at once.
                                reportCursor.moveToPosition(i);
                                doDataIO(new GetChildDataDBOperation(reportCursor));
                            }
                        }
                    }
                    break;
                case CHILD_DATA_IO:
                    reportCursor = (ReportCursorWrapper) msg.obj;
                    int groupPos = msg.arg1;
                    if (reportCursor != null) {

                        mAdapter.setChildrenCursor(groupPos, reportCursor);
                        if (mOpenGroupSet.contains(groupPos)) {
                            // Reopens a group that was expanded before the reload, now that its
                            // children are present.
                            mExpandableListView.expandGroup(groupPos);
                        }
                    }
                    break;
                case CLEAR_DATA_IO:
                    // Only invalidates the views; the group reload queued after the delete brings
                    // the new, empty cursor.
                    mAdapter.notifyDataSetInvalidated();
                    break;
                default:

            }

        }

    };

    @Override
    public void reQuery() {
        doDataIO(new GetGroupDataDBOperation());
    }

    private void doDataIO(DBOperations operations) {
        // Builds a new executor on first use and after onDestroyView has shut the old one down.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new GetDataFromDBThreadFactory());
        }

        Runnable dbOperationsRunnable = new DBOperationsRunnable(operations);
        try {
            mExecutor.execute(dbOperationsRunnable);
        } catch (RejectedExecutionException ex) {
            if (Util.DEBUG) {
                Log.e(TAG,
                        "Error executing current measure runnable:" + ex + " - "
                                + operations.getClass().getName());
            }
        } catch (NullPointerException ex) {
            Log.e(TAG,
                    "Error executing current measure runnable:" + ex + " - "
                            + operations.getClass().getName());
        }
    }

    private class DBOperationsRunnable implements Runnable {

        DBOperations mDBOperations;

        public DBOperationsRunnable(DBOperations operations) {
            mDBOperations = operations;
        }

        @Override
        public void run() {
            // Runs on the single executor thread, so operations run one at a time in the order
            // they were queued.
            mDBOperations.query();
        }

    }

}
