package com.motorola.camera.settings;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class represents a camera application setting.
 *
 * @param <T> the setting type.
 */
public abstract class Setting<T> implements ISetting<T> {

    /**
     * Debug logging in setValuePriv happens only when both this flag and Util.DEBUG are true.
     */
    protected boolean mLogging = true;
    /**
     * This is the runtime subclass name, so each concrete setting logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /*##############################################*/
    /*******************  Constants  ***************/
    /*############################################*/

    /**
     * Static value to use to set when a setting does not have a user friendly name.
     */
    public static final int UNDEFINED_NAME = -1;

    public static final String PARAM_ON_VALUE = "on";
    public static final String PARAM_OFF_VALUE = "off";
    public static final String PARAM_AUTO_VALUE = "auto";
    public static final String PARAM_TRUE_VALUE = "true";
    public static final String PARAM_FALSE_VALUE = "false";

    /** Common used boolean list */
    protected static final List<Boolean> sBooleanArray;

    static {
        List<Boolean> booleanList = new ArrayList<Boolean>();
        booleanList.add(true);
        booleanList.add(false);
        // These shared lists cannot be modified. setSupportedValues and setAllowedValues store the
        // given list itself, so mutating what getSupportedValues or getAllowedValues returns
        // throws UnsupportedOperationException.
        sBooleanArray = Collections.unmodifiableList(booleanList);
    }

    /** Common used string array */
    protected static final List<String> sAutoOnOffArray;

    static {
        List<String> autoOnOffList = new ArrayList<String>();
        autoOnOffList.add(PARAM_AUTO_VALUE);
        autoOnOffList.add(PARAM_ON_VALUE);
        autoOnOffList.add(PARAM_OFF_VALUE);
        sAutoOnOffArray = Collections.unmodifiableList(autoOnOffList);
    }

    protected static final List<String> sAutoOffArray;

    static {
        List<String> autoOffList = new ArrayList<String>();
        autoOffList.add(PARAM_AUTO_VALUE);
        autoOffList.add(PARAM_OFF_VALUE);
        sAutoOffArray = Collections.unmodifiableList(autoOffList);
    }

    protected static final List<String> sOnOffArray;

    static {
        List<String> onOffList = new ArrayList<String>();
        onOffList.add(PARAM_ON_VALUE);
        onOffList.add(PARAM_OFF_VALUE);
        sOnOffArray = Collections.unmodifiableList(onOffList);
    }

    public static Comparator<String> sOnOffAutoComparator;

    static {
        // This orders values as auto, on, off, following their position in sAutoOnOffArray.
        sOnOffAutoComparator = new Comparator<String>() {
            @Override
            public int compare(final String s1, final String s2) {
                // A value outside the list gets index -1, so it sorts before "auto". Any two such
                // values compare equal.
                int s1Pos = sAutoOnOffArray.indexOf(s1);
                int s2Pos = sAutoOnOffArray.indexOf(s2);
                if(s1Pos == s2Pos) return 0;
                else return s1Pos < s2Pos ? -1 : 1;
            }
        };
    }

    /**
     * String.split treats this as a regular expression; a comma has no special meaning there, so
     * it splits on each literal comma.
     */
    public static final String REGEX_COMMA = ",";

    /*##############################################*/
    /******************* MEMBERS  ******************/
    /*############################################*/

    /** Setting key that is an enum based SETTING constant */
    private final AppSettings.SETTING mKey;

    /** Current setting value */
    private T mValue;

    /** Unique int representing the user friendly name of this setting */
    private int mSettingNameRes = UNDEFINED_NAME;

    /**
     * Unique int representing the user friendly title of this setting to be
     * used mainly as a dialog's title
     */
    private int mSettingDialogTitleRes = UNDEFINED_NAME;

    /** List that includes all of a setting's supported values. */
    private List<T> mSupportedValues = Collections.emptyList();

    /** List that includes all of a setting's allowed values. */
    private List<T> mAllowedValues = Collections.emptyList();

    /** Map to contain entries of setting T values mapped to their user friendly String list */
    private Map<T, Integer> mValueToResMap = new HashMap<T, Integer>();

    /** Map to contain entries of setting T values mapped to their user friendly summery String list */
    private Map<T, String> mValueToSummeryMap = new HashMap<T, String>();

    /** Map to contain entries of setting T values mapped to their user friendly toast string id */
    private Map<T, Integer> mValueToToastResMap = new HashMap<T, Integer>();

    /**
     * Use this to set a different behavior with the Camera instance
     */
    private CameraParamBehavior mCameraBehavior = CameraParamBehavior.VOID_CAMERA_PARAM_BEHAVIOR;

    /**
     * Use this to set a different behavior with shared preferences
     */
    private PersistBehavior<T> mPersistBehavior = new PersistBehavior<T>() {
        // The default persistence does nothing on both read and write until setPersistBehavior
        // replaces it.
        @Override
        public void performRead(ISetting<T> setting) {
        }
        @Override
        public void performWrite(ISetting<T> setting, T value) {
        }
    };

    /**
     * Use this to set a different behavior with replacing ISetting values during runtime (ex: when having to reset)
     */
    private ReplaceBehavior<T> mReplaceBehavior = new ReplaceBehavior<T>();

    /**
     * Use this to set a different behavior when the UI value has been changed
     */
    private UiInteractionBehavior<T> mUiInteractionBehavior = new UiInteractionBehavior<T>();

    /**
     * Set holding a change listener so as to allow settings to be overridden and to send data to modules interested
     * in a pref change event.
     */
    private Set<ISettingChangeListener<T>> mListeners = Collections.newSetFromMap(new WeakHashMap<ISettingChangeListener<T>, Boolean>());

    /** Map of the resource ID's for setting icons */
    private Map<T, Integer> mIconMap = new HashMap<T, Integer>();

    /**
     * getDefaultIcon returns -1 when the current value has no mapped icon and setDefaultIcon was
     * never called.
     */
    private int mDefaultIcon = -1;

    /*##########################################*/
    /****************** METHODS  ****************/
    /*##########################################*/

    /**
     * Creates a setting with a key
     *
     * @param key Key to be used to find this setting in different hashes
     */
    public Setting(AppSettings.SETTING key) {
        // getDefaultValue is an overridable call made while the subclass constructor has not run
        // yet. Overrides see their own fields still unassigned (false, 0 or null), so the default
        // they return here cannot depend on them.
        mKey = key;
        mValue = getDefaultValue();
    }

    /**
     * Allows setting of a manually created PersistenceBehavior
     *
     * @param persistenceBehavior custom PersistenceBehavior to use
     */
    void setPersistBehavior(PersistBehavior<T> persistenceBehavior) {
        mPersistBehavior = persistenceBehavior;
    }

    /**
     * Allows setting of a manually created CameraParamBehavior
     *
     * @param cameraParamBehavior custom CameraParamBehavior to use
     */
    void setCameraBehavior(CameraParamBehavior cameraParamBehavior) {
        mCameraBehavior = cameraParamBehavior;
    }

    /**
     * Allows setting of a manually created ReplaceBehavior
     *
     * @param replaceBehavior custom ReplaceBehavior to use
     */
    void setReplaceBehavior(ReplaceBehavior<T> replaceBehavior) {
        mReplaceBehavior = replaceBehavior;
    }

    /**
     * Allows setting of a manually created UiInteractionBehavior
     *
     * @param uiInteractionBehavior custom UiInteractionBehavior to use
     */
    void setUiInteractionBehavior(UiInteractionBehavior<T> uiInteractionBehavior) {
        mUiInteractionBehavior = uiInteractionBehavior;
    }

    /**
     * Add a mapping of a value to a resource string
     *
     * @param value    setting value to use as key
     * @param resValue resource id of the string to be shown for this value
     */
    void addValueToResourceEntry(T value, Integer resValue) {
        mValueToResMap.put(value, resValue);
    }

    /**
     * Add a mapping of a value to a summary string
     *
     * @param value    setting value to use as key
     * @param summary summary String to be shown for this value
     */
    void addValueToSummaryEntry(T value, String summary) {
        mValueToSummeryMap.put(value, summary);
    }

    /**
     * Add a mapping of a value to a toast string id
     *
     * @param value setting value to use as key
     * @param resValue resource id of the string to be shown for this value
     */
    void addValueToToastResourceEntry(T value, Integer resValue) {
        mValueToToastResMap.put(value, resValue);
    }

    /**
     * Add a mapping of an icon to a setting value
     *
     * @param value    setting value to use as key
     * @param resId    id of the icon to be shown for this value
     */
    void addValueToIconEntry(T value, Integer resId) {
        mIconMap.put(value, resId);
    }

    /**
     * Set the user friendly name of this setting
     * @param nameInt resource id of the string to be used as this setting's user friendly name
     */
    void setSettingName(int nameInt) {
        mSettingNameRes = nameInt;
    }

    /**
     * Set the user friendly title of this setting to be used mainly as a dialog title
     *
     * @param dialogTitleRes  resource id of the string to be used as this setting's user
     *                        friendly dialog title
     */
    void setSettingDialogTitle(int dialogTitleRes) {
        mSettingDialogTitleRes = dialogTitleRes;
    }

    /**
     * @return setting enum representing this setting's key
     */
    @Override
    public AppSettings.SETTING getKey() {
        return mKey;
    }

    /**
     * @return this setting's current value
     */
    @Override
    public T getValue() {
        return mValue;
    }

    /**
     * @return the user friendly setting name that should be used when displaying this setting on the UI
     */
    @Override
    public int getSettingName() {
        return mSettingNameRes;
    }

    /**
     * @return the user friendly dialog title name that should be used when displaying this setting on the UI
     */
    @Override
    public int getSettingDialogTitle() {
        return mSettingDialogTitleRes;
    }

    /**
     * Sets the list of supported values already filtered by the scope.
     *
     * @param supportedValues the list of filtered camera-supported values for this setting
     */
    void setSupportedValues(List<T> supportedValues) {
        // A null argument becomes an empty list, so getSupportedValues never returns null. A
        // non-null list is kept as the same object, so later changes to it by the caller show
        // through.
        if (supportedValues != null) {
            mSupportedValues = supportedValues;
        } else {
            mSupportedValues = Collections.emptyList();
        }
    }

    /**
     * Sets the list of allowed values as defined by the scopes of each instance of the setting.
     *
     * @param allowedValues the list of scope-allowed values for this setting
     */
    void setAllowedValues(List<T> allowedValues) {
        // A null argument becomes an empty list, so getAllowedValues never returns null. A
        // non-null list is kept as the same object.
        if (allowedValues != null) {
            mAllowedValues = allowedValues;
        } else {
            mAllowedValues = Collections.emptyList();
        }
    }

    /**
     * Get the list of supported values for this setting
     *
     * @return list of supported values for this setting
     */
    @Override
    public List<T> getSupportedValues() {
        return mSupportedValues;
    }

    /**
     * Get the list of allowed values for this setting
     *
     * @return list of allowed values for this setting
     */
    @Override
    public List<T> getAllowedValues() {
        return mAllowedValues;
    }

    /**
     * Get the list of allowed AND supported values for this setting
     *
     * @return list of allowed AND supported values for this setting
     */
    @Override
    public List<T> getAllowedSupportedValues() {
        // The result is a new list on every call, so callers may modify it freely.
        List<T> allowedSupportedValues = new ArrayList<T>();
        allowedSupportedValues.addAll(mSupportedValues);
        // Order and duplicates follow the supported list; matching uses equals. For example,
        // supported [off, 60, 120] and allowed [120, 60] gives [60, 120].
        allowedSupportedValues.retainAll(mAllowedValues);
        return allowedSupportedValues;
    }

    /**
     * Get the list of allowed AND supported strings for this setting
     *
     * @return list of allowed AND supported strings for this setting
     */
    @Override
    public List<Integer> getAllowedSupportedStrings() {
        // Entries line up by index with getAllowedSupportedValues. A value with no resource
        // mapping yields a null entry.
        List<T> allowedSupportedValues = getAllowedSupportedValues();
        List<Integer> allowedSupportedStrings = new ArrayList<Integer>(allowedSupportedValues.size());

        for (T value : allowedSupportedValues) {
            allowedSupportedStrings.add(mValueToResMap.get(value));
        }
        return allowedSupportedStrings;
    }

    /**
     * Get the list of allowed AND supported summary strings for this setting
     *
     * @return list of allowed AND supported summary strings for this setting
     */
    @Override
    public List<String> getAllowedSupportedSummaryStrings() {
        List<T> allowedSupportedValues = getAllowedSupportedValues();
        List<String> allowedSupportedStrings = new ArrayList<String>(allowedSupportedValues.size());

        for (T value : allowedSupportedValues) {
            allowedSupportedStrings.add(mValueToSummeryMap.get(value));
        }
        return allowedSupportedStrings;
    }

    /**
     * Get the list of allowed AND supported toast String Ids for this setting
     *
     * @return list of allowed AND supported Toast String Ids for this setting
     */
    @Override
    public List<Integer> getAllowedSupportedToastStrings() {
        List<T> allowedSupportedValues = getAllowedSupportedValues();
        List<Integer> allowedSupportedToastStrings = new ArrayList<Integer>(allowedSupportedValues.size());

        for (T value : allowedSupportedValues) {
            allowedSupportedToastStrings.add(mValueToToastResMap.get(value));
        }
        return allowedSupportedToastStrings;
    }

    /**
     * Get the list of allowed AND supported Icons for this setting
     *
     * @return list of allowed AND supported Icons for this setting
     */
    @Override
    public List<Integer> getAllowedSupportedIcons() {
        List<T> allowedSupportedValues = getAllowedSupportedValues();
        List<Integer> allowedSupportedIcons = new ArrayList<Integer>(allowedSupportedValues.size());

        for (T value : allowedSupportedValues) {
            allowedSupportedIcons.add(mIconMap.get(value));
        }
        return allowedSupportedIcons;
    }

    /**
     * @return the icon for the current value, or the default icon if none is mapped
     */
    @Override
    public Integer getDefaultIcon() {
        // A missing mapping and a mapping to null both fall back to mDefaultIcon.
        return mIconMap.get(mValue) == null ? mDefaultIcon : mIconMap.get(mValue);
    }

    @Override
    public void setDefaultIcon(int icon) {
        mDefaultIcon = icon;
    }

    /**
     * Retrieve the position of this setting's current value in the provided list
     *
     * @param allowedSupportedStrings to locate this setting's value
     * @return value's position within given list of strings, or -1 if not found
     */
    @Override
    public int getAllowedSupportedPos(List<Integer> allowedSupportedStrings) {
        // The current value is matched through its resource id. If it has no mapping, currValueStr
        // is null and the result is -1.
        int pos = 0;
        Integer currValueStr = mValueToResMap.get(mValue);
        boolean found = false;

        for (Integer currPos : allowedSupportedStrings) {
            // Every entry must be non-null, since equals is called on each one. For example, a
            // list [A, B, C] where the current value maps to B returns 1.
            if (currPos.equals(currValueStr)) {
                found = true;
                break;
            }
            pos++;
        }
        if (!found) {
            pos = -1;
        }
        return pos;
    }

    /**
     * Set the value of this setting and trigger persistence
     *
     * @param value setting new value
     */
    @Override
    public void setValue(T value) {
        // Order matters here. The value is stored and listeners are told first; persistence is
        // written next, then the replace behavior.
        setValuePriv(value);
        mPersistBehavior.performWrite(this, mValue);
        mReplaceBehavior.performWrite(this, mValue);
    }

    @Override
    public void setValueFromPersist(T value) {
        // This skips the persist write, so a value just read from preferences is not written back.
        // The replace behavior and the listeners still run.
        setValuePriv(value);
        mReplaceBehavior.performWrite(this, value);
    }

    /**
     * Set the value of this setting from the ui thread and trigger persistence
     *
     * @param value setting new value
     */
    @Override
    public void setValueFromUI(T value) {
        // This does the same as setValue, then runs the UI interaction behavior last, after
        // persistence and replacement.
        setValuePriv(value);
        mPersistBehavior.performWrite(this, mValue);
        mReplaceBehavior.performWrite(this, mValue);
        mUiInteractionBehavior.performWrite(this, mValue);
    }

    /**
     * Set the value of this setting ignoring additional behavior
     *
     * @param value setting new value
     */
    @Override
    public void setValueWithoutBehavior(T value) {
        // Listeners are still notified; only the persist, replace and UI behaviors are skipped.
        setValuePriv(value);
    }

    /**
     * No check is made against the allowed or supported lists, and null is accepted.
     */
    void setValuePriv(T value) {
        if (mLogging && Util.DEBUG)
            Log.d(TAG, "Setting to " + value);

        // The value is assigned before the listeners run, so getValue inside onChange already
        // returns the new value.
        mValue = value;
        // Listeners run synchronously on the calling thread. They must not register or unregister
        // while being notified, because that changes the set during iteration. The set holds its
        // listeners only weakly, so a listener with no other strong reference may stop being
        // called.
        for (ISettingChangeListener<T> listener : mListeners) {
            listener.onChange(this);
        }
    }

    /**
     * Max and min values for a setting whose value can be represented as a range of values.
     * null means no max or min value.
     */
    private T mMaxValue;
    private T mMinValue;
    /**
     * Range bounds and step are independent of the supported and allowed lists and are never
     * checked against them here.
     */
    private float mStepValue; //0 for settings not expected or supporting steps.

    @Override
    public T getMaxValue() {
        return mMaxValue;
    }

    void setMaxValue(T maxValue) {
        this.mMaxValue = maxValue;
    }

    @Override
    public T getMinValue() {
        return mMinValue;
    }

    void setMinValue(T minValue) {
        this.mMinValue = minValue;
    }

    @Override
    public float getStepValue() {
        return mStepValue;
    }

    void setStepValue(float stepValue) {
        this.mStepValue = stepValue;
    }

    /**
     * This returns the camera behavior that should be used when this setting is set or read from the camera
     *
     * @return the behavior of the setting
     */
    @Override
    public CameraParamBehavior getCameraBehavior() {
        return mCameraBehavior;
    }

    /**
     * This returns the persistence behavior that should be used when this setting is read from or written into shared preferences
     *
     * @return the behavior of the setting
     */
    @Override
    public PersistBehavior<T> getPersistBehavior() {
        return mPersistBehavior;
    }

    /**
     * This returns the replace behavior that should be used when this setting is replaced with a {@link ReplaceBehavior} instance
     *
     * @return the behavior of the setting
     */
    @Override
    public ReplaceBehavior<T> getReplaceBehavior() {
        return mReplaceBehavior;
    }
    /**
     * This returns the behavior that should be used when this setting is written from UI
     *
     * @return the behavior of the setting
     */
    @Override
    public UiInteractionBehavior getUiInteractionBehavior() {
        return mUiInteractionBehavior;
    }

    /*#############################################*/
    /*************** LISTENER METHODS **************/
    /*#############################################*/

    /**
     * Register a listener to be tied to this Setting's onChange event
     *
     * @param listener to be added to registered listeners
     */
    @Override
    public void registerChangeListener(ISettingChangeListener<T> listener) {
        mListeners.add(listener);
    }

    /**
     * Unregister a registered onChange listener
     *
     * @param listener to be removed from listener collection
     */
    @Override
    public void unregisterChangeListener(ISettingChangeListener<T> listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean isCameraParameter() {
        // This is an identity check against the sentinel, so any installed behavior makes this a
        // camera parameter, even one that does nothing.
        return mCameraBehavior != CameraParamBehavior.VOID_CAMERA_PARAM_BEHAVIOR;
    }


    @Override
    public String getCheckValue(){
        // A null value stays null rather than becoming the text "null".
        return ((mValue != null) ? mValue.toString() : null);
    }

    @Override
    public UpdateType getUpdateType() {
        return isCameraParameter() ? UpdateType.PARAM : UpdateType.NONE;
    }

    @Override
    public String toString() {
        // This goes through the overridable getters, so subclass side effects (StorageSetting
        // refreshes its list) also happen when logging.
        List<T> supportedValues = getSupportedValues();
        List<T> allowedValues = getAllowedValues();

        //format the setting name and value nicely
        return String.format(Locale.US, "%-20s = %-15s supportedValues:%s allowedValues:%s",
                            (mKey == null ? "null" : mKey),
                            (getValue() == null ? "null" : getValue()),
                            supportedValues == null ? "null" : Arrays.toString(supportedValues.toArray()),
                            allowedValues == null ? "null" : Arrays.toString(allowedValues.toArray()));
    }

    /**
     *
     * @return whether this setting has more than one supported value
     */
    @Override
    public boolean isSupportedByEitherCamera(){
        // A single supported value counts as unsupported, because it offers no choice.
        return getSupportedValues().size() > 1;
    }

    /**
     * This is a deep copy: each Rect is duplicated, so editing the clone's areas leaves the source
     * list untouched. Null in gives null out.
     */
    public static List<Camera.Area> cloneCameraAreaList(List<Camera.Area> list) {
        if (list == null)
            return null;

        List<Camera.Area> newObj = new ArrayList<Camera.Area>(list.size());
        Iterator<Camera.Area> iter = list.iterator();
        while (iter.hasNext()) {
            Camera.Area area = iter.next();
            newObj.add(new Camera.Area(new Rect(area.rect), area.weight));
        }
        return newObj;
    }
}
