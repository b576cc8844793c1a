package com.motorola.camera;

public class Geographic {

    /**
     * Converts decimal latitude to degree, minute, seconds
     * @param dec value in decimal
     * @return String formatted in DDD/1,MM/1,SS/1
     */
    public static String decimalToDMS(double dec) {
        // Each part is truncated, not rounded. For 37.5: deg 37, min 30.0, sec 0.0, giving
        // "37/1,30/1,0/1".
        int deg = (int) dec;
        double min = (dec % 1 * 60);
        double sec = (min % 1 * 60);

        StringBuilder sb = new StringBuilder(20);
        sb.append(String.valueOf(deg));
        sb.append("/1,");
        sb.append(String.valueOf((int) min));
        sb.append("/1,");
        sb.append(String.valueOf((int) sec));
        sb.append("/1");

        return sb.toString();
    }
}
