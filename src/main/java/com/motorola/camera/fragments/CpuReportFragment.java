/*
 * Shows one list row per CPU core with its present or online state and its current and maximum
 * clock in MHz, read from Linux sysfs. RefreshCpuStatusTask reads the present and online range
 * lists and the cpufreq files of each online core off the UI thread. Its onPostExecute then puts a
 * new CpuStatusAdapter holding the results on mListView. A refresh starts when the view is
 * created, when the refresh button is tapped and when reQuery is called.
 */
package com.motorola.camera.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class CpuReportFragment extends Fragment implements RequeryBehavior {

    private static final String CPUFREQ = "/cpufreq/";
    private static final String COMMA = ",";
    /**
     * These pieces are joined in doInBackground into paths such as
     * /sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq.
     */
    private static final String CPU_BASE = "/sys/devices/system/cpu/cpu";
    private static final String MAX_FREQ = "cpuinfo_max_freq";
    private static final String CUR_FREQ = "scaling_cur_freq";
    /**
     * Both files hold a CPU range list such as "0-3,6", which parseNumberList expands into single
     * CPU numbers.
     */
    private static final String CPU_PRESENT = "/sys/devices/system/cpu/present";
    private static final String CPU_ONLINE = "/sys/devices/system/cpu/online";
    private static final String HYPHEN = "-";
    private static final String TAG = CpuReportFragment.class.getSimpleName();
    private static final String SLASH = "/";
    private static final String EMPTY = "";

    /**
     * Set in onCreateView; every refresh task writes its adapter here from onPostExecute.
     */
    private ListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cpu_report_container, container, false);
        mListView = (ListView) v.findViewById(R.id.cpuReport);
        // The header is added before the first refresh installs an adapter, so it sits above the
        // CPU rows.
        mListView.addHeaderView(inflater.inflate(R.layout.cpu_report_header, mListView, false));
        ((Button)v.findViewById(R.id.cpu_report_refresh_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RefreshCpuStatusTask().execute();
            }
        });
        // Fills the list as soon as the view exists, with no need to tap refresh.
        new RefreshCpuStatusTask().execute();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void reQuery() {
        new RefreshCpuStatusTask().execute();
    }

    /**
     * Frequencies are in MHz; both stay 0 for a core that is absent or offline.
     */
    private static class CpuStatus {
        public boolean present;
        public boolean online;
        public int current;
        public int maximum;

        CpuStatus(boolean present, boolean online, int current, int maximum) {
            this.present = present;
            this.online = online;
            this.current = current;
            this.maximum = maximum;
        }
    }

    /**
     * Binds one CpuStatus per row, reusing recycled row views when the list offers one.
     */
    private class CpuStatusAdapter extends ArrayAdapter<CpuStatus> {

        private LayoutInflater mInflater;

        CpuStatusAdapter(Context context, CpuStatus[] objects) {
            super(context, R.layout.cpu_report_child_item, objects);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;

            if (itemView == null) {
                itemView = mInflater.inflate(R.layout.cpu_report_child_item, parent, false);
            }

            TextView cpuName = (TextView) itemView.findViewById(R.id.tagName);
            TextView cpuStatus = (TextView) itemView.findViewById(R.id.tagStatus);
            TextView cpuFrequency = (TextView) itemView.findViewById(R.id.tagFrequency);

            CpuStatus item = getItem(position);

            // The row position is used as the CPU number because doInBackground stores CPU i at
            // array index i.
            cpuName.setText(String.format(getResources().getString(R.string.cpu), position));
            // Three cases: online shows "current/maximum", such as "1804/2208"; present but
            // offline shows the offline string; absent shows "-". The last two both show "-" for
            // frequency.
            if (item.present && item.online) {
                cpuStatus.setText(R.string.online);
                cpuFrequency.setText(item.current + "/" + item.maximum);
            } else {
                if (item.present) {
                    cpuStatus.setText(R.string.offline);
                } else {
                    cpuStatus.setText("-");
                }
                cpuFrequency.setText("-");
            }
            return itemView;
        }
    }

    private class RefreshCpuStatusTask extends AsyncTask<Void, Void, CpuStatus[]> {

        @Override
        protected CpuStatus[] doInBackground(Void... params) {
            if (Util.DEBUG) {
                Log.d(TAG, "Refresh CPU Status");
            }
            // If the file cannot be read, the result is "". Splitting "" gives one empty token,
            // which parseInt rejects, so the list comes back empty and no rows are shown.
            ArrayList<Integer> present_cpus = parseNumberList(readFirstLineFromFile(CPU_PRESENT));

            ArrayList<Integer> online_cpus = parseNumberList(readFirstLineFromFile(CPU_ONLINE));

            // The array is sized to the highest present CPU plus one so that indices match CPU
            // numbers. For present "0-3,6" the length is 7, and CPUs 4 and 5 get not-present
            // entries.
            CpuStatus[] cpuStatuses = new CpuStatus[present_cpus.size() > 0
                    ? Collections.max(present_cpus) + 1 : 0];
            for (int i = 0; i < cpuStatuses.length; i++) {
                if (!present_cpus.contains(i)) {
                    cpuStatuses[i] = new CpuStatus(false, false, 0, 0);
                } else if (!online_cpus.contains(i)) {
                    cpuStatuses[i] = new CpuStatus(true, false, 0, 0);
                } else {
                    // For i = 2 this gives /sys/devices/system/cpu/cpu2/cpufreq/, to which the
                    // file name is appended.
                    String cpuFreqDir = CPU_BASE + i + CPUFREQ;
                    // A missing or unreadable frequency file yields 0 through readIntFromFile.
                    int current_int = readIntFromFile(cpuFreqDir + CUR_FREQ);
                    // sysfs cpufreq values are in kHz, and integer division truncates: 1804800
                    // becomes 1804.
                    current_int /= 1000; // Convert to MHz
                    int maximum_int = readIntFromFile(cpuFreqDir + MAX_FREQ);
                    maximum_int /= 1000;
                    cpuStatuses[i] = new CpuStatus(true, true, current_int, maximum_int);
                }
            }
            return cpuStatuses;
        }

        @Override
        protected void onPostExecute(final CpuStatus[] results) {
            // Runs on the UI thread; each refresh replaces the whole adapter instead of updating
            // the old one.
            mListView.setAdapter(new CpuStatusAdapter(CameraApp.getInstance(), results));
        }
    }

    /**
     * Expands a comma-separated list of single numbers and inclusive "a-b" ranges. For example,
     * "0-2,4" gives [0, 1, 2, 4]. Reversed ranges such as "3-1" and tokens that are not numbers
     * are skipped. Order and duplicates are kept as written, so "1,1" gives [1, 1].
     */
    private ArrayList<Integer> parseNumberList(String numberList) {
        ArrayList<Integer> numbers = new ArrayList<>();
        String[] first_split = numberList.split (COMMA);

        for (int i = 0; i < first_split.length; i++ ) {
            // Tokens with more than one hyphen, such as "1-2-3", split into three parts and are
            // skipped by the final else.
            String[] second_split = first_split[i].split (HYPHEN);
            try {
                int first_int;
                int second_int;
                if (second_split.length == 2) {
                    first_int = Integer.parseInt (second_split[0]);
                    second_int = Integer.parseInt (second_split[1]);
                    if (first_int <= second_int) {
                        for (int j = first_int; j <= second_int; j++) {
                            numbers.add(j);
                        }
                    } else {
                        if (Util.DEBUG) {
                            Log.e(TAG, "Range is malformed: " + first_int + " to " + second_int);
                        }
                    }
                } else if (second_split.length == 1) {
                    first_int = Integer.parseInt (second_split[0]);
                    numbers.add (first_int);
                } else {
                    if (Util.DEBUG) {
                        Log.e(TAG, "Error parsing range: " + first_split[i]);
                    }
                }
            } catch (NumberFormatException e) {
                if (Util.DEBUG) {
                    Log.e(TAG, "Error parsing range: " + first_split[i], e);
                }
            }
        }
        return numbers;
    }

    /**
     * Attempts to read an integer value from a text file containing a single line.
     *
     * @return The integer value found in the file, or 0 if the file did not exist,
     *         was empty, or its contents did not represent an integer.
     */
    private static int readIntFromFile(final String filepath) {
        int value = 0;

        try {
            value = Integer.parseInt(readFirstLineFromFile(filepath));

        } catch (final NumberFormatException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "Error reading int from file: " + filepath, e);
            }

        }

        return value;
    }

    /**
     * Attempts to read the first line from a file of text.
     *
     * @return The first line, or "" if the file did not exist or could not be
     *         read.
     */
    private static String readFirstLineFromFile(final String filepath) {
        File file = new File(filepath);
        String firstLine = EMPTY;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(file));
            // An empty file makes readLine return null, so the result can be null as well as "".
            // readIntFromFile turns either into 0 through NumberFormatException.
            firstLine = reader.readLine();

        } catch (final IOException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "Error reading first line of file: " + filepath, e);
            }

        } finally {
            // The reader stays null when opening the file failed, so there is nothing to close.
            if (reader != null) {
                Util.closeSilently(reader);
            }
        }

        return firstLine;
    }
}
