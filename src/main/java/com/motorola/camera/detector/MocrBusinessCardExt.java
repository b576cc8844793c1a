package com.motorola.camera.detector;

import android.graphics.Rect;
import android.util.Log;

import com.mitavik.mobile.ocr4.layout.MocrBcrField;
import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extension class for MocrBusinessCard Used for merging of BCR results
 */
public class MocrBusinessCardExt {
    /** TAG */
    public final static String TAG = MocrBusinessCardExt.class.getSimpleName();

    /** BCR Fields that can have multiple entries per card*/
    private static final EnumSet<MocrBcrFieldType> MULTIPLE_FIELDS = EnumSet.of(
            MocrBcrFieldType.Email,
            MocrBcrFieldType.Mobile,
            MocrBcrFieldType.Fax,
            MocrBcrFieldType.Phone,
            MocrBcrFieldType.Address,
            MocrBcrFieldType.Web);

    /** Times merged by MocrBusinessCardExt */
    public int mTimesMerged;

    /** Mapping of fields */
    private Map<String, MocrBcrFieldExt> mFields = new LinkedHashMap<String, MocrBcrFieldExt>();

    /** Rectangles for MocrBcrFields */
    private List<Rect> mFieldRects = new ArrayList<Rect>();

    /**
     * Constructor
     */
    public MocrBusinessCardExt() {
        super();
    }

    /**
     * Constructor that imports MocrBusinessCard values
     * @param card MocrBusinessCard to import
     */
    public MocrBusinessCardExt(MocrBusinessCard card) {
        super();

        for(MocrBcrField field : card.getBcrFields()) {
            // Ignore MocrTextLines, accept the MocrBcrFields only
            if (field.getType() != MocrBcrFieldType.Text) {
                importField(field);
            }
        }
    }

    /**
     * Import a single field
     * @param field MocrBcrField to import
     */
    public void importField(MocrBcrField field) {
        MocrBcrFieldExt ext = new MocrBcrFieldExt();
        ext.type = field.getType();
        ext.text = field.getText().trim();
        // The array has one slot per character of the trimmed text. The loop below fills it by
        // counting characters across all text lines in order.
        ext.confidence = new boolean[ext.text.length()];

        // Get confidence levels of all text characters
        int confi = 0;
        for(MocrTextLine line : field.getTextLines()) {
            // Line rectangles are collected for every imported field, whatever its type.
            mFieldRects.add(line.getRect());
            for(MocrCharacter ch : line.getCharacters()) {
                ext.confidence[confi++] = !ch.isUncertain();
            }
        }

        // Multiple-entry field? Find an ordinal value!
        if (MULTIPLE_FIELDS.contains(ext.type)) {
            // Repeated multi-entry types get increasing ordinals, so the second Email becomes
            // Email1 next to Email0. Other types keep ordinal 0, so a later field of that type
            // replaces the earlier one in the map.
            while(mFields.containsKey(ext.getKey())) {
                ext.ordinal++;
            }
        }

        mFields.put(ext.getKey(), ext);
    }
    /**
     * Get list of fields
     * @return list of MocrBcrFieldExt's
     */
    public List<MocrBcrFieldExt> getFields() {
        // This is a copy in insertion order, so callers cannot change the card through it.
        return new ArrayList<MocrBcrFieldExt>(mFields.values());
    }
    /**
     * Get mapping of MocrBcrFieldExt based on ordinal, name
     * @return map of MocrBcrFieldExt's
     */
    public Map<String,MocrBcrFieldExt> getFieldMap() {
        // This returns the live map, not a copy. merge() relies on this when it removes entries
        // from the other card.
        return mFields;
    }

    /**
     * Get list of field rects
     * @return list of received field rects;
     */
    public List<Rect> getRects() {
        return mFieldRects;
    }

    /**
     * Merge this card with others, averaging or selecting by confidence
     * @param card card to merge with this card
     * @return true if merged, false if not
     */
    public boolean merge(MocrBusinessCardExt card) {
        // A null or fieldless card changes nothing and is not counted in mTimesMerged.
        if (card == null || card.getFields().isEmpty()) {
            return false;
        }

        // For every field in the existing card...
        Map<String,MocrBcrFieldExt> fields = card.getFieldMap();
        for(String key : mFields.keySet()) {

            if (fields.containsKey(key)) {
                // If the field also exists in the new card, we can compare it
                MocrBcrFieldExt field = mFields.get(key);
                MocrBcrFieldExt item = fields.get(key);
                // This replaces the value of an existing key, which is not a structural change to
                // the map, so the key-set iteration continues.
                mFields.put(key, mergeFields(field, item));
                // The matched key is removed from the other card's live map, so only its unmatched
                // fields are added below. The card passed in is changed by this.
                fields.remove(key);
            }
        }

        // Put back any remaining fields (which were not merged)
        mFields.putAll(fields);
        mFieldRects.addAll(card.getRects());
        mTimesMerged++;

        return true;
    }

    /**
     * Business card field with per-character confidence
     */
    public class MocrBcrFieldExt {
        /** Type of MocrBcrField */
        public MocrBcrFieldType type;
        /** Ordinal of field of same field type */
        public int ordinal = 0;
        /** Text of field */
        public String text;
        /** Confidence data of MocrBcrFieldExt text  */
        public boolean[] confidence;

        /**
         * Getter for key value of a field
         * @return key of this type, ordinal
         */
        public String getKey() {
            // The key is the type name followed by the ordinal, for example "Phone0" or "Phone1".
            return type.name() + ordinal;
        }
    }

    /**
     * Calculate average field of two fields
     * @param field First field to merge
     * @param item Second field to merge
     * @return merged field
     */
    private MocrBcrFieldExt mergeFields(MocrBcrFieldExt field, MocrBcrFieldExt item) {
        // Checking to make sure that the fields have valid text
        if (field == null || field.text == null || field.text.isEmpty()) {
            // If one side is null or has empty text, the other side is returned unchanged.
            return  item;
        } else if (item == null || item.text == null || item.text.isEmpty()) {
            return field;
        }

        MocrBcrFieldExt merged = new MocrBcrFieldExt();

        // If strings have the same length
        if (field.text.length() == item.text.length()) {

            // Identical text returns the existing field object itself.
            if (!field.text.equals(item.text)) {
                // Data for updated MocrBcrFieldExt
                char[] text = new char[field.text.length()];
                boolean[] confidence = new boolean[field.text.length()];

                // Average both fields and update data structures
                for(int i = 0; i < field.text.length(); i++) {
                    // If exactly one side is certain, its character wins and the result is
                    // certain. For example, "J0hn" with an uncertain '0' merged with a certain
                    // "John" gives "John". If both sides agree on certainty, the first field's
                    // character is kept.
                    if (field.confidence[i] != item.confidence[i]) {
                        confidence[i] = true;
                        text[i] = field.confidence[i] ? field.text.charAt(i) : item.text.charAt(i);
                    } else {
                        confidence[i] = field.confidence[i];
                        text[i] = field.text.charAt(i);
                    }
                }
                merged.text = new String(text);
                merged.confidence = confidence;
                merged.type = field.type;
                merged.ordinal = field.ordinal;
                // If debugging is enabled, output merged results
                if (Util.DEBUG) {
                    Log.d(TAG, field.getKey() + " [" + field.text.replace("\n", " ") + "], " +
                            item.getKey() + "[" + item.text.replace("\n", " ") + "]=>[" + merged.text + "]");
                }
            } else {
                // Nothing to average, return old MocrBcrFieldExt
                merged = field;
            }
        } else {

            // Lengths different, unable to average letter by letter, take field with higher total confidence and return
            float total1 = 0.0f;
            for(boolean con : field.confidence) {
                if (con) {
                    total1++;
                }
            }
            float total2 = 0.0f;
            for(boolean con : item.confidence) {
                if (con) {
                    total2++;
                }
            }

            // The ratio of certain characters decides. For example, 3 of 4 (0.75) beats 4 of 6
            // (about 0.67). On a tie, the second field is taken.
            total1 = total1 / field.confidence.length;
            total2 = total2 / item.confidence.length;

            merged = (total1 > total2 ? field : item);

            // If debugging is enabled, output merged results
            if (Util.DEBUG) {
                Log.d(TAG, field.getKey() + " [" + field.text.replace("\n", " ") + "], " +
                        item.getKey() + "[" + item.text.replace("\n", " ") + "]=>[" + merged.text + "]");
            }
        }

        return merged;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // This produces one "Type: text" line per field, in map order.
        for(MocrBcrFieldExt field : mFields.values()) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(field.type);
            builder.append(": ");
            builder.append(field.text);
        }

        return builder.toString();
    }
}
