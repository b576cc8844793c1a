/*
 * Typed key-value entries that each write themselves into a CheckinEvent. Each subclass calls
 * event.setValue with its own field type, so the overload for String, Boolean, Integer, Long or
 * Double is chosen at compile time. Entries order by key alone, but compare equal only when class,
 * key and value all match.
 */
package com.motorola.camera.analytics;

/**
 * POJO to represent the value of a key-value pair.
 */
public abstract class CheckInEntry<T> implements Comparable<CheckInEntry> {
    String mKey;
    T mValue;

    public CheckInEntry(String key, T value) {
        this.mKey = key;
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "CheckInEntry[" + mKey + ":" + mValue + "]";
    }

    public abstract void setValue(CheckinEvent event) throws UnsupportedException;

    @Override
    public int compareTo(CheckInEntry another) {
        // Orders by key only, so two entries with the same key sort as equal even if their values
        // differ; a null key throws NullPointerException.
        return this.mKey.compareTo(another.mKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means entries of different subclasses are never equal, even under the
        // same key.
        if (o == null || getClass() != o.getClass()) return false;

        CheckInEntry that = (CheckInEntry) o;

        if (mKey != null ? !mKey.equals(that.mKey) : that.mKey != null) return false;
        return (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null) ? false : true;
    }

    @Override
    public int hashCode() {
        // Combines key and value hashes the same way equals compares them, so equal entries share
        // a hash code.
        int result = mKey != null ? mKey.hashCode() : 0;
        result = 31 * result + (mValue != null ? mValue.hashCode() : 0);
        return result;
    }

    public static class CheckInStringEntry extends CheckInEntry<String> {
        public CheckInStringEntry(String key, String value) {
            super(key, value);
        }

        @Override public void setValue(CheckinEvent event) throws UnsupportedException{
            event.setValue(mKey, mValue);
        }
    }

    public static class CheckInBoolEntry extends CheckInEntry<Boolean> {
        public CheckInBoolEntry(String key, Boolean value) {
            super(key, value);
        }

        @Override public void setValue(CheckinEvent event) throws UnsupportedException{
            event.setValue(mKey, mValue);
        }
    }

    public static class CheckInIntEntry extends CheckInEntry<Integer> {
        public CheckInIntEntry(String key, Integer value) {
            super(key, value);
        }
        @Override public void setValue(CheckinEvent event) throws UnsupportedException{
            event.setValue(mKey, mValue);
        }
    }

    public static class CheckInLongEntry extends CheckInEntry<Long> {
        public CheckInLongEntry(String key, Long value) {
            super(key, value);
        }

        @Override public void setValue(CheckinEvent event) throws UnsupportedException{
            event.setValue(mKey, mValue);
        }
    }

    public static class CheckInDoubleEntry extends CheckInEntry<Double> {
        public CheckInDoubleEntry(String key, Double value) {
            super(key, value);
        }
        @Override public void setValue(CheckinEvent event) throws UnsupportedException{
            event.setValue(mKey, mValue);
        }
    }
}
