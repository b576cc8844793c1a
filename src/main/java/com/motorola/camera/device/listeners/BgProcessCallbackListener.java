/*
 * Defines the payload delivered to background-processing callbacks: each Data carries a sequence
 * id, a command code, a snapshot type and an optional ByteBuffer. Raw integers from the callback
 * source are mapped to enums, SnapType by its own index through a lookup table and CallbackType by
 * ordinal, with unmatched values falling back to UNKNOWN.
 */
package com.motorola.camera.device.listeners;

import android.util.SparseArray;

import java.nio.ByteBuffer;

public interface BgProcessCallbackListener extends CallableEventListener<BgProcessCallbackListener.Data> {

    public static enum SnapType {
        NORMAL(0, ""),
        BEST_SHOT(1, "_TOP"),
        ALT_BEST_SHOT_2(2, "_TP2"),
        ALT_BEST_SHOT_3(3, "_TP3"),
        ALT_BEST_SHOT_4(4, "_TP4"),
        ALT_BEST_SHOT_5(5, "_TP5"),
        UNKNOWN(-1, "");

        /**
         * Filled once by the static block below from every constant, keyed by mIdx; UNKNOWN is
         * stored under -1.
         */
        private static SparseArray<SnapType> mLookup = new SparseArray<>();

        public final int mIdx;
        public final String mSuffix;

        static {
            for (SnapType snapType : SnapType.values()) {
                mLookup.put(snapType.mIdx, snapType);
            }
        }

        SnapType(int idx, String suffix) {
            mIdx = idx;
            mSuffix = suffix;
        }

        /**
         * NORMAL and UNKNOWN have empty suffixes, so only the BEST_SHOT variants return true.
         */
        public boolean hasSuffix() {
            return mSuffix != null && !mSuffix.isEmpty();
        }

        /**
         * An index with no constant, for example 7, returns UNKNOWN rather than null.
         */
        public static SnapType fromIdx(int idx) {
            SnapType snapType = mLookup.get(idx);
            return snapType != null ? snapType : UNKNOWN;
        }
    }

    public static class Data {
        public final int mCmd;
        public final int mSeqId;
        public final SnapType mSnapType;
        public final ByteBuffer mData;

        public Data(int seqId, int cmd, int snapTypeIdx, ByteBuffer data) {
            mSeqId = seqId;
            mCmd = cmd;
            mSnapType = SnapType.fromIdx(snapTypeIdx);
            mData = data;
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            // Reports the buffer's capacity, not its remaining bytes, and "NA" when no buffer was
            // given.
            return new StringBuilder()
                    .append(Data.class.getSimpleName())
                    .append(" mSeqId:").append(mSeqId)
                    .append(", mCmd:").append(mCmd)
                    .append(", mSnapType:").append(mSnapType)
                    .append(", mData.size:")
                            .append(mData != null ? (Object) mData.capacity() : "NA").toString();
        }
    }

    public static enum CallbackType {
        ERROR, DISCONNECT, POSTVIEW, JPEG, VIDEO, METADATA, DONE, UNKNOWN;

        /**
         * Only POSTVIEW, JPEG, VIDEO, DONE and METADATA are matched; the ordinals of ERROR,
         * DISCONNECT and UNKNOWN, and any out-of-range value such as 9, all yield UNKNOWN.
         */
        public static CallbackType fromOrdinal(int ordinal) {
            if (POSTVIEW.ordinal() == ordinal) {
                return POSTVIEW;
            } else if (JPEG.ordinal() == ordinal) {
                return JPEG;
            } else if (VIDEO.ordinal() == ordinal) {
                return VIDEO;
            } else if (DONE.ordinal() == ordinal) {
                return DONE;
            } else if (METADATA.ordinal() == ordinal) {
                return METADATA;
            }
            return UNKNOWN;
        }
    }

}
