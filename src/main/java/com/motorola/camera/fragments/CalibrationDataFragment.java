/*
 * Shows calibration report rows from the instrument report database as an expandable list. Each
 * group is one keytype whose rows have calibrationkeytype 1, and its children are the keytag/value
 * rows for that keytype. Every query runs on a single-thread executor and posts a wrapped cursor
 * to mHandler, which runs on the thread that created the fragment and installs the cursor in the
 * adapter. Expanded group positions are kept in mOpenGroupSet, so that after reQuery the children
 * of those groups are fetched again and the groups re-expanded. onDestroyView shuts the executor
 * down and drops the adapter. Any result that arrives later is closed by the handler instead of
 * being shown.
 */
package com.motorola.camera.fragments;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class CalibrationDataFragment extends Fragment implements RequeryBehavior {
    protected static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * Uses the runtime class, so a subclass gets its own name; retrieveCheckBoxStatus also uses it
     * as its preference key.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Static copy so that the static thread factory can name its thread.
     */
    private static final String STATIC_TAG = CalibrationDataFragment.class.getSimpleName();
    private ExpandableListView mExpandableListView;
    private SimpleCursorTreeAdapter mAdapter;
    /**
     * Holds positions, not keys, so after a requery the same positions are reopened, whatever
     * groups now occupy them.
     */
    private Set<Integer> mOpenGroupSet = new HashSet<Integer>();
    // used to execute DB operations on separate thread
    private ExecutorService mExecutor;
    private static final int GROUP_DATA_IO = 1;
    private static final int CHILD_DATA_IO = 2;
    private static final String CALIBRATION_GROUP_RAWQUERY = "select keytype, calbrtnvalue, _id "
            + "from events WHERE calibrationkeytype =? group by keytype";
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null adapter means the view is gone, either before onCreateView or after
            // onDestroyView. The cursor is closed here because nothing else will take it.
            if (mAdapter == null) {
                if (msg.obj instanceof Cursor) {
                    ((Cursor) msg.obj).close();
                }
                return;
            }
            ReportCursorWrapper cursor = null;
            switch (msg.what) {
                case GROUP_DATA_IO:
                    cursor = (ReportCursorWrapper) msg.obj;
                    if (cursor != null) {
                        mAdapter.setGroupCursor(cursor);

                        // re-query child data for groups that are open
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            if (mOpenGroupSet.contains(i)) {
                                cursor.moveToPosition(i);
                                doDataIO(new GetChildDataDBOperation(cursor));
                            }
                        }
                    }
                    break;
                case CHILD_DATA_IO:
                    cursor = (ReportCursorWrapper) msg.obj;
                    int groupPosition = msg.arg1;
                    if (Util.DEBUG) {
                        Log.d(TAG, " groupPosition:" + groupPosition + " mAdapter:" + mAdapter);
                    }
                    // A missing cursor or a negative position leaves the group's current children
                    // unchanged.
                    if (cursor != null && groupPosition > -1) {
                        mAdapter.setChildrenCursor(groupPosition, cursor);
                        if (mOpenGroupSet.contains(groupPosition)) {
                            // Expands the group again now that its children are set, so a group
                            // that was open before the requery is shown open with its new rows.
                            mExpandableListView.expandGroup(groupPosition);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.instrument_calibration_report_container, container,
                false);
        assert (v != null);

        TextView debug = (TextView) v.findViewById(R.id.au_tag_text_item);
        String strAuTag = CameraApp.getInstance().getSettings().getAuTagSetting().getValue();
        if (Util.DEBUG) {
            Log.d(TAG, "AU TAG value is strAuTag:" + strAuTag);
        }

        // The AU tag line is shown only for a non-null, non-empty value; otherwise it is collapsed
        // with GONE.
        if (strAuTag != null && !strAuTag.isEmpty()) {
            debug.setText(strAuTag);
            debug.setVisibility(View.VISIBLE);
        } else {
            debug.setText("");
            debug.setVisibility(View.GONE);
        }

        mExpandableListView = (ExpandableListView) v
                .findViewById(R.id.calibrationinstrumentReport);
        mExpandableListView.setOnChildClickListener(new ReportListChildClickListener());

        TextView empty = (TextView) v.findViewById(R.id.empty_expandable_list_item);
        mExpandableListView.setEmptyView(empty);

        // setup adapters for expandableList
        mAdapter = new ReportListAdapter(
                CameraApp.getInstance(),
                R.layout.instrument_report_group_item,
                new String[] {
                    "keytype"
                },
                new int[] {
                    R.id.tagHeader
                },
                R.layout.instrument_report_child_item,
                new String[] {
                        "keytag",
                        "calbrtnvalue"
                },
                new int[] {
                        R.id.tagHeader, R.id.tagValue
                }
            );

        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Every cursor this adapter receives is wrapped in ReportCursorWrapper by the
                // query operations, so the cast holds. Returning true for every column stops
                // default binding, so a column other than the three names is left unset.
                ReportCursorWrapper reportCursor = (ReportCursorWrapper) cursor;
                TextView textView = (TextView) view;
                if (reportCursor.getColumnName(columnIndex).equals("keytag")) {
                    textView.setText(reportCursor.getString(columnIndex));
                } else if (reportCursor.getColumnName(columnIndex).equals(
                        "calbrtnvalue")) {
                    textView.setText(reportCursor.getString(columnIndex));
                } else if (reportCursor.getColumnName(columnIndex).equals(
                        "keytype")) {
                    textView.setText(reportCursor.getString(columnIndex));
                } else {
                    if (Util.DEBUG)
                        Log.e(TAG, "Invalid Set text occurred");
                }
                return true;
            }
        });

        mExpandableListView.setAdapter(mAdapter);

        // Only queues the group query; the list fills in once the handler receives the result.
        doDataIO(new GetGroupDataDBOperation());
        return v;
    }

    @Override
    public void onDestroyView() {
        if (mExecutor != null) {
            try {
                // shutdown lets queued queries finish but accepts no new ones. Their results reach
                // the handler after mAdapter is null and are closed there.
                mExecutor.shutdown();
            } catch (SecurityException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "security exeception:" + e);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        super.onDestroyView();
    }

    protected boolean retrieveCheckBoxStatus() {
        // Reads the boolean stored under TAG in the debug report preferences, defaulting to false.
        return CameraApp.getInstance().getDebugReportPreferences()
            .getBoolean(TAG, false);
    }

    @Override
    public void reQuery() {
        doDataIO(new GetGroupDataDBOperation());
    }

    /**
     * Execute the DB operation in the selected thread
     *
     * @param dbOperation DB operation to be executed in single separate thread
     */
    private void doDataIO(DBOperations dbOperation) {
        // The executor is created lazily and again after shutdown, so a reQuery after
        // onDestroyView starts a new one. With a single thread, operations run in the order they
        // were queued.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new GetDataFromDBThreadFactory());
        }

        try {
            mExecutor.execute(new DBOperationsRunnable(dbOperation));
        } catch (RejectedExecutionException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "Error executing current measure runnable:" + e + " - "
                        + dbOperation.getClass().getName());
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Error executing current measure runnable:" + e + " - "
                    + dbOperation.getClass().getName());
        }
    }

    // Adapter specific classes

    /**
     * Thread factory for executing DB operations in separate thread.
     */
    private static class GetDataFromDBThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, STATIC_TAG);
        }
    }

    private abstract class DBOperations {
        public abstract void query();
    }

    private class DBOperationsRunnable implements Runnable {
        DBOperations mDBOperations;

        public DBOperationsRunnable(DBOperations dbOperations) {
            mDBOperations = dbOperations;
        }

        @Override
        public void run() {
            mDBOperations.query();
        }
    }

    private class GetGroupDataDBOperation extends DBOperations {
        @Override
        public void query() {
            Bundle bundle = new Bundle();
            // Binds calibrationkeytype to 1. GROUP BY yields one row per keytype, and column 0,
            // keytype, is what the child query later reads as its key.
            String selection_args[] = {
                "1"
            };
            bundle.putString("RAW_SQL",
                    CALIBRATION_GROUP_RAWQUERY);
            bundle.putStringArray("SELECTION_ARGS",
                    selection_args);
            Cursor cursor = InstrumentReportDBAccessor.getInstance().rawQueryData(bundle);
            // A null cursor sends no message, so the list keeps its previous groups.
            if (cursor != null) {
                ReportCursorWrapper curWrap = new ReportCursorWrapper(cursor,
                        GROUP_DATA_IO);
                Message msg = new Message();
                msg.what = GROUP_DATA_IO;
                msg.obj = curWrap;
                mHandler.sendMessage(msg);
            }
        }
    }

    private class GetChildDataDBOperation extends DBOperations {
        /**
         * Selects every row of one keytype, without the calibrationkeytype filter that the group
         * query applies.
         */
        private static final String CALIBRATION_RAWQUERY = "select keytag, calbrtnvalue, _id "
                + "from events WHERE keytype = ? ";
        private Cursor mGroupCursor;
        private int mGroupPosition;
        private String mGroupKey;

        public GetChildDataDBOperation(Cursor groupCursor) {
            super();
            mGroupCursor = groupCursor;
            // The group cursor is shared and may move before query runs on the worker. The
            // position and key type are captured now.
            mGroupPosition = mGroupCursor.getPosition();
            mGroupKey = mGroupCursor.getString(0);
        }

        @Override
        public void query() {
            // A closed group cursor means that group set has been released, so no child query is
            // run for it.
            if (mGroupCursor.isClosed() == false) {
                Bundle bundle = new Bundle();

                bundle.putString("RAW_SQL", CALIBRATION_RAWQUERY);
                // Each group is queried with its own key type.
                bundle.putStringArray("SELECTION_ARGS", new String[] { mGroupKey });

                Cursor cur = InstrumentReportDBAccessor.getInstance().rawQueryData(bundle);
                if (cur != null) {
                    ReportCursorWrapper curWrap = new ReportCursorWrapper(cur, CHILD_DATA_IO);
                    Message msg = new Message();
                    msg.what = CHILD_DATA_IO;
                    msg.obj = curWrap;
                    // Carries the position captured at construction so that the handler can attach
                    // the cursor to the right group.
                    msg.arg1 = mGroupPosition;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    private class ReportCursorWrapper extends CursorWrapper {
        /**
         * mTag records which query produced the wrapper, either GROUP_DATA_IO or CHILD_DATA_IO.
         */
        private int mTag;

        ReportCursorWrapper(Cursor cursor, int tag) {
            super(cursor);
            mTag = tag;
        }
    }

    private class ReportListAdapter extends SimpleCursorTreeAdapter {
        public ReportListAdapter(Context context, int groupLayout, String[] groupFrom,
                int groupTo[], int childLayout, String[] childFrom, int[] childTo) {
            super(context, null, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        }

        @Override
        protected ReportCursorWrapper getChildrenCursor(Cursor groupCursor) {
            // Children are loaded off the UI thread: this queues a query and returns null. The
            // handler later calls setChildrenCursor with the result for the same group position.
            doDataIO(new GetChildDataDBOperation((ReportCursorWrapper) groupCursor));
            return null;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Recording the position lets a later group requery restore this group's children and
            // expanded state.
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
            // Returning true consumes child clicks, which trigger no action.
            return true;
        }
    }
}
