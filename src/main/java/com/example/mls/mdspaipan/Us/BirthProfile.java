/*
 * Static fields shared by the whole process hold a single chart, so each writer replaces what an
 * earlier screen left and nothing resets them between uses.
 */
package com.example.mls.mdspaipan.Us;

/**
 * The birth chart in use: filled by BzTimeInput or from a reward's r_bz_param, shown by BzShowForm.
 */
public class BirthProfile
{
    public static String name = "";
    public static int birthYear;
    public static int birthMonth;
    public static int birthDay;
    public static int birthHour;
    public static int birthMinute;
    public static int lunarYear;
    /**
     * Kept positive; a leap month is marked by run instead.
     */
    public static int lunarMonth;
    public static int lunarDay;
    public static int sex = 1;          //1 男, 0 女
    public static boolean yal = true;   //true: birthYear.. is the given date; false: lunarYear.. and run
    public static boolean run;          //闰月
    public static boolean real;
    public static boolean zao;
    public static boolean summer;
    public static String city = "";
}
