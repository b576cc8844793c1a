package com.motorola.camera.modes.panorama;

/**
 *  This class is used to convert Geographic data into different format
 */
public class Geographic {

    /**
     * Converts the decimal format to DMS format GPS coordinate
     * @param decimalForm Geographic data in decimal form
     * @return Geographic data in DMS form
     */
    public static String decimalToDMS(double decimalForm) {
        // The degrees are truncated, and so are the minutes and seconds. For example, 12.5 gives
        // "12/1,30/1,0/1", and 1.51 gives "1/1,30/1,36/1" because 36.0 seconds is truncated to 36.
        // Split into fractional and integer degrees
        double fractionalDegrees = decimalForm % 1;
        int intPart = (int) decimalForm;

        // Convert the fractional degrees to minutes
        double decimalMinutes = fractionalDegrees * 60;
        double fractionalMinutes = decimalMinutes % 1;

        // Truncate to whole minutes
        int wholeMinutes = (int) decimalMinutes;

        // Convert the fractional minutes to whole seconds
        int wholeSeconds = (int) (fractionalMinutes * 60);

        // Get the int to String
        String intDegrees = String.valueOf(intPart);
        String minute = String.valueOf(wholeMinutes);
        String seconds = String.valueOf(wholeSeconds);

        // Construct Geographic coordinate in DMS format
        return intDegrees + "/1,"
                + minute + "/1,"
                + seconds + "/1";
    }
}
