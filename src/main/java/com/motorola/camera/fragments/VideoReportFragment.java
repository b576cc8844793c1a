/*
 * Shows the stored video-analysis rows from the instrument report database as an expandable list,
 * with one group per keytag, a button that deletes those rows, and a switch that stores a boolean
 * debug preference. All database work goes through doDataIO onto a single-thread executor, where
 * each DBOperations subclass queries or deletes. Query results are wrapped in ReportCursorWrapper
 * and posted to mHandler, which runs on the Looper of the thread that builds the fragment and
 * gives the cursors to the adapter. Expand and collapse callbacks keep mOpenGroupSet current, so
 * every open group gets its children queried again when new group data arrives.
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
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.instrumentreport.VideoAnalysis;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * This class is basically a report viewer. It presents the video analysis data in
 * a list format and provides a clear button for convenience.
 */
public class VideoReportFragment extends Fragment implements RequeryBehavior {
    private static final String TAG = VideoReportFragment.class.getSimpleName();
    /**
     * Preference key under which the switch state is stored and read back.
     */
    private static final String STATIC_TAG = VideoAnalysis.class.getSimpleName();
    /**
     * Delete where clause; ClearDataDBOperation fills its single placeholder with "VideoAnalysis".
     */
    private static final String CLEAR_RAWQUERY = "keytype = ?";
    /**
     * Returns one row per distinct keytag among rows of the given keytype; _id is selected because
     * the cursor tree adapter reads row ids from that column.
     */
    private static final String CALIBRATION_GROUP_RAWQUERY = "select keytype, keytag, _id from events WHERE keytype =? group by keytag";
    /**
     * Message codes for mHandler, also stored as the tag of the ReportCursorWrapper that carries
     * the result.
     */
    private static final int GROUP_DATA_IO = 1;
    private static final int CHILD_DATA_IO = 2;
    private static final int CLEAR_DATA_IO = 3;

    private ExpandableListView mExpandableListView;
    private TextView mTextView;
    private SimpleCursorTreeAdapter mAdapter;
    /**
     * Positions of the groups the user has expanded, used to refill and re-expand them after the
     * group cursor is replaced.
     */
    private Set<Integer> mOpenGroupSet = new HashSet<Integer>();

    /**
     * Defaults to false when the key has never been written.
     */
    protected boolean retrieveCheckBoxStatus(){
    	SharedPreferences sharedPrefs = CameraApp.getInstance().getDebugReportPreferences();
    	return sharedPrefs.getBoolean(STATIC_TAG,false);
    }

    @Override
    public void reQuery() {
        // Only the group query is queued here; child queries follow from the handler for the open
        // groups.
        doDataIO(new GetGroupDataDBOperation());
    }

    @Override
    public void onDestroyView() {
        if (mAdapter != null) {
            // Detaching the cursor from the adapter and nulling mAdapter makes mHandler close any
            // cursor that arrives after the view is gone.
            mAdapter.changeCursor(null);
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mExecutor != null) {
            // shutdown lets queued operations finish but rejects new ones, so doDataIO builds a
            // fresh executor when it is next called.
            mExecutor.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_report_container, container, false);
        
        assert (v != null);
        
        Button deleteButton = (Button) v.findViewById(R.id.video_report_clear_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both operations go to the same single-thread executor and run in submission
                // order, so the group query sees the table after the delete.
                doDataIO(new ClearDataDBOperation());
                // After clearing the database, must requery
                doDataIO(new GetGroupDataDBOperation());
                SharedPreferences sharedPrefs = CameraApp.getInstance().getDebugReportPreferences();
                if (sharedPrefs != null) {
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Reset the video auto recording count
                    editor.putInt("Video Rec Count", 0);
                    editor.apply();
                }
            }
        });

        if (Util.VERBOSE) {
            Log.v(TAG, "in VideoReportFragment onCreateView");
        }

        mExpandableListView = (ExpandableListView) v.findViewById(R.id.videoReportEV);

        // Set up the child click listener and the adapter for groups
        mExpandableListView.setOnChildClickListener(new MyOnChildClickListener());

        // Group rows bind keytag to the header; child columns bind in order to the seven view ids,
        // so both arrays must stay the same length and order.
        mAdapter = new ReportListAdapter(CameraApp.getInstance(),
                R.layout.instrument_report_group_item,
                new String[] {
                    "keytag"
                },
                new int[] {
                    R.id.tagHeader
                },
                R.layout.video_report_child_item,
                new String[] {
                        "keyvalue",
                        "currentdrain",
                        "batterytemp",
                        "batterylevel",
                        "mediaserver",
                        "qcdaemon",
                        "motcam",
                },
                new int[] {
                        R.id.tagInt,
                        R.id.tagCurrentDrain,
                        R.id.tagTemperature,
                        R.id.tagBattery,
                        R.id.tagMediaserver,
                        R.id.tagQCDaemon,
                        R.id.tagMotcamera,
                });

        // Every column is shown as plain text via getString; returning true stops the adapter's
        // default binding.
        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                // The cast holds because every cursor handed to the adapter is created as a
                // ReportCursorWrapper by the DB operations.
                ReportCursorWrapper rCursor = (ReportCursorWrapper) cursor;
                ((TextView) view).setText(rCursor.getString(columnIndex));
                return true;
            }
        });

        mExpandableListView.setAdapter(mAdapter);

        // First load; the adapter starts with a null group cursor until this result reaches the
        // handler.
        doDataIO(new GetGroupDataDBOperation());
        
        boolean isChecked = this.retrieveCheckBoxStatus();
        
        if (Util.VERBOSE) {
            Log.v(TAG, "retrieveCheckBoxStatus:" + isChecked);
        }

        Switch switchBtn = (Switch) v.findViewById(R.id.video_report_switch_btn);            
        // The switch starts from the stored preference, and each toggle writes it back
        // asynchronously with apply.
        switchBtn.setChecked(isChecked);
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {   
                SharedPreferences sharedPrefs = CameraApp.getInstance().getDebugReportPreferences();
                if(sharedPrefs != null){
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(STATIC_TAG,isChecked);
                    if (Util.VERBOSE) {
                        Log.v(TAG, "checked:" + isChecked);
                    }
                    editor.apply();
                }
            }  
        });   

        return v;
    }

    /**
     * Queues one DB operation on the worker thread, recreating the executor when it is missing or
     * already shut down, for example after onDestroy.
     */
    private void doDataIO(DBOperations dbopt) {
        // If the mExecutor has shutdown, need to get a new one else RejectedExecution
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new GetDataFromDBThreadFactory());
        }
        DBOperationsRunnable dbOperationsRunnable = new DBOperationsRunnable(dbopt);

        // A rejected or failed submission is only logged, so that operation's message never
        // reaches the handler and the list keeps its current data.
        try {
            mExecutor.execute(dbOperationsRunnable);
        } catch (RejectedExecutionException ree) {
            if (Util.DEBUG) {
                Log.e(TAG, "Error executing current measure runnable:" + ree + " - " + dbopt.getClass().getName());
            }
        } catch (NullPointerException npe) {
            // catch those exceptions that so far we don't have any idea yet.
            Log.e(TAG, "Error executing current measure runnable:" + npe + " - " + dbopt.getClass().getName());
        }

    }

    private ExecutorService mExecutor;

    // Thread Factory
    private static class GetDataFromDBThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // Each worker thread is named with TAG.
            return new Thread(r, TAG);
        }
    }

    /**
     * One unit of database work; query() runs on the worker thread and reports back only by
     * posting to mHandler.
     */
    private abstract class DBOperations {
        public abstract void query();
    }

    private class DBOperationsRunnable implements Runnable {

        DBOperations mDBOperations;

        public DBOperationsRunnable(DBOperations dboperations) {
            this.mDBOperations = dboperations;
        }

        @Override
        public void run() {
            mDBOperations.query();
        }
    }

    /**
     * GetGroupDataDBOperation that performs a query on the group data.
     */
    private class GetGroupDataDBOperation extends DBOperations {
        private GetGroupDataDBOperation() {
            super();
        }

        @Override
        public void query() {
            // Asynchronously query for group data.
            Bundle bundle = new Bundle();
            String[] selectionArgs = new String[] {
                "VideoAnalysis"
            };

            bundle.putString("RAW_SQL", CALIBRATION_GROUP_RAWQUERY);
            bundle.putStringArray("SELECTION_ARGS", selectionArgs);

            // The accessor takes the SQL and its arguments through the RAW_SQL and SELECTION_ARGS
            // bundle keys; a null cursor sends no message, so the list keeps its old groups.
            Cursor groupCursor = InstrumentReportDBAccessor.getInstance().rawQueryData(bundle);

            if (groupCursor != null) {
                ReportCursorWrapper rCursor = new ReportCursorWrapper(groupCursor, GROUP_DATA_IO);
                Message msg = new Message();
                msg.what = GROUP_DATA_IO;
                msg.obj = rCursor;
                mHandler.sendMessage(msg);
            }
        }
    }


    private class GetChildDataDBOperation extends DBOperations {

        /**
         * Selects every row with the group's keytag, not filtered by keytype, and includes _id for
         * the adapter.
         */
        private static final String CALIBRATION_RAWQUERY = "select keyvalue, currentdrain,  batterytemp, batterylevel, mediaserver, qcdaemon, motcam, _id from events WHERE keytag = ? ";

        private Cursor mGroupCursor;
        private int mGroupPosition;
        private String mKeyTag;

        public GetChildDataDBOperation(Cursor groupCursor) {
            super();
            this.mGroupCursor = groupCursor;
            // The group cursor is shared and gets moved by other code, so the row position is
            // captured now. The keytag of this row is read now as well, so query() does not
            // move or read the cursor on the worker thread.
            this.mGroupPosition = this.mGroupCursor.getPosition();
            this.mKeyTag = this.mGroupCursor.getString(this.mGroupCursor.getColumnIndex("keytag"));
        }

        @Override
        public void query() {
            // A group cursor closed since this operation was queued means the result has no group
            // to attach to, so the sub-query is skipped.
            if (!mGroupCursor.isClosed()) {// if this cursor is already closed,
                                           // then we don't need to do the
                                           // sub-query
                Cursor childCursor = null;
                Bundle bundle = new Bundle();
                String[] selectionArgs = new String[] {
                        mKeyTag
                };

                bundle.putString("RAW_SQL", CALIBRATION_RAWQUERY);
                bundle.putStringArray("SELECTION_ARGS", selectionArgs);
                childCursor = InstrumentReportDBAccessor.getInstance().rawQueryData(bundle);

                if (childCursor != null) {
                    ReportCursorWrapper rCursor = new ReportCursorWrapper(childCursor, CHILD_DATA_IO);
                    Message msg = new Message();
                    msg.what = CHILD_DATA_IO;
                    msg.obj = rCursor;
                    // The group position captured at construction goes with the result, so the
                    // handler attaches it to the right group even though the shared cursor has
                    // moved since.
                    msg.arg1 = mGroupPosition;

                    mHandler.sendMessage(msg);
                }

            }

        }
    }

    private class ClearDataDBOperation extends DBOperations {

        private ClearDataDBOperation() {
            super();
        }

        @Override
        public void query() {
            Bundle bundle = new Bundle();
            String[] whereArgs = new String[] {
                "VideoAnalysis"
            };

            bundle.putString("WHERE_CLAUSE", CLEAR_RAWQUERY);
            bundle.putStringArray("WHERE_ARGS", whereArgs);
            InstrumentReportDBAccessor.getInstance().deleteData(bundle);

            // The clear message is posted whatever the delete did; the group query queued after it
            // brings the new contents.
            Message msg = new Message();
            msg.what = CLEAR_DATA_IO;

            mHandler.sendMessage(msg);
        }
    }

    private class ReportCursorWrapper extends CursorWrapper {

        /**
         * operation type that produced this cursor
         */
        private int mTag = -1;

        ReportCursorWrapper(Cursor cursor, int tag) {
            super(cursor);
            // The tag records which operation produced the cursor; nothing in this class reads it.
            mTag = tag;
        }
    }

    /**
     * Runs on the Looper of the thread that builds the fragment, so adapter and list updates
     * happen there rather than on the worker thread.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mAdapter == null) { // nothing to update until the adapter exists
                // Cursors that arrive with no adapter are closed here, since nothing else would
                // take ownership of them.
                if (msg.obj instanceof Cursor) {
                    ((Cursor) msg.obj).close();
                }
                return;
            }

            switch (msg.what) {
                case GROUP_DATA_IO:
                    ReportCursorWrapper rgCursor = (ReportCursorWrapper) msg.obj;
                    if (rgCursor != null) {
                        // The new group cursor replaces the old one; child cursors of open groups
                        // must be fetched again for it.
                        mAdapter.setGroupCursor(rgCursor);
                        // Queues a child query for each open position, for example with groups 0
                        // and 2 open out of 3, two queries for positions 0 and 2; moving the
                        // cursor between iterations is harmless because each operation reads its
                        // keytag and position in its constructor.
                        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                            if (mOpenGroupSet.contains(i)) {
                                rgCursor.moveToPosition(i);
                                doDataIO(new GetChildDataDBOperation(rgCursor));
                            }
                        }
                    }
                    break;
                case CHILD_DATA_IO:

                    ReportCursorWrapper rcCursor = (ReportCursorWrapper) msg.obj;
                    int groupPositionId = msg.arg1;
                    if (Util.DEBUG) {
                        Log.d(TAG, " groupPosition:" + groupPositionId + " mAdapter:"
                                + mAdapter);
                    }
                    // A negative position would not address any group, so such a result is not
                    // attached.
                    if (rcCursor != null && groupPositionId > -1) {
                        mAdapter.setChildrenCursor(groupPositionId, rcCursor);
                        if (mOpenGroupSet.contains(groupPositionId)) {
                            // Re-expands groups the user had open once their children arrive.
                            mExpandableListView.expandGroup(groupPositionId);
                        }
                    }
                    break;
                case CLEAR_DATA_IO:
                    // Makes the list drop its current views; the group query queued after the
                    // clear supplies the replacement cursor.
                    mAdapter.notifyDataSetInvalidated();
                    break;
                default:
                    break;
            }

        }

    };

    private class ReportListAdapter extends SimpleCursorTreeAdapter {

        public ReportListAdapter(Context context, int groupLayout, String[] groupFrom,
                int[] groupTo, int childLayout,
                String[] childFrom, int[] childTo) {

            // Starts without a group cursor; the first GROUP_DATA_IO message supplies it.
            super(context, null, groupLayout, groupFrom, groupTo, childLayout, childFrom, childTo);
        }

        @Override
        protected ReportCursorWrapper getChildrenCursor(Cursor groupCursor) {
            // The adapter calls this with the group cursor positioned on the group; children load
            // asynchronously, so null is returned now and the result arrives later through
            // setChildrenCursor in the handler.
            doDataIO(new GetChildDataDBOperation((ReportCursorWrapper) groupCursor));
            return null;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
            // Remembering the position lets the handler refill and re-expand this group after a
            // requery.
            mOpenGroupSet.add(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
            // The int is boxed, so this removes the position as an element, not by index.
            mOpenGroupSet.remove(groupPosition);
        }

    }
    

    
    private class MyOnChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                int childPosition,
                long id) {

            // Consumes every child click without doing anything else.
            return true;// true is done w/ this item click
        }

    }

}
