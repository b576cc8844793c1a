// Stand-in for the maker's performance logger com.motorola.kpi (one name/value pair of a KPI record).
package com.motorola.kpi;

public class KpiExtraLogs {
    public final String name;
    public final String value;

    public KpiExtraLogs(String name, Object value) {
        this.name = name;
        this.value = String.valueOf(value);
    }
}
