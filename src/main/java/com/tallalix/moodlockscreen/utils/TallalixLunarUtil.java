/*
 * Loads the localised text and numeric tables used for lunar calendar dates from app resources in
 * a single constructor call. Every field is final and read once, except the date formatter, which
 * is static and therefore shared by all instances.
 */
package com.tallalix.moodlockscreen.utils;

import android.content.Context;
import android.content.res.Resources;

import com.tallalix.moodlockscreen.R;

import java.text.SimpleDateFormat;

public class TallalixLunarUtil {

    /**
     * monthNumbers and tensPrefixes come from string arrays in resources, so their lengths and
     * order are set by those arrays, not by this class.
     */
    private final String[] monthNumbers;
    private final String[] tensPrefixes;
    private final String leapText;
    private final String tenthDayText;
    private final String twentiethDayText;
    private final String thirtiethDayText;
    private final String yearText;
    private final String monthText;
    private final String dayText;
    private final String dateFormatPattern;
    /**
     * Static and reassigned by every constructor call, so all instances use the pattern from the
     * most recent construction. SimpleDateFormat keeps internal state while formatting, so
     * concurrent use of this shared instance must be synchronised by the caller.
     */
    static SimpleDateFormat dateFormat;
    private final String[] solarTerms;
    private final String springFestival;
    private final String dragonBoatFestival;
    private final String midAutumnFestival;
    private final String newYearsDay;
    private final String laborDay;
    private final String nationalDay;
    private final String lanternFestival;
    private final String qixiFestival;
    private final String doubleNinthFestival;
    private final String youthDay;
    private final String loversDay;
    private final String womensDay;
    private final String arborDay;
    private final String aprilFoolsDay;
    private final String childrensDay;
    private final String partyFoundingDay;
    private final String armyFoundingDay;
    private final String teachersDay;
    private final String christmas;
    /**
     * lunarInfo and solarTermDays are integer tables loaded unchanged from resources; nothing here
     * checks their length.
     */
    private final int[] lunarInfo;
    private final int[] solarTermDays;
    private final String[] zodiacAnimals;
    private final String[] heavenlyStems;
    private final String[] earthlyBranches;

    /**
     * Needs a Context only to reach Resources; any missing resource id throws
     * Resources.NotFoundException, so construction fails as a whole.
     */
    public TallalixLunarUtil(Context context) {

        Resources myResources = context.getResources();

        monthNumbers = myResources.getStringArray(R.array.month_number_array);
        tensPrefixes = myResources.getStringArray(R.array.tens_prefix_array);
        leapText = myResources.getString(R.string.lunar_leap);
        tenthDayText = myResources.getString(R.string.lunar_tenth_day);
        twentiethDayText = myResources.getString(R.string.lunar_twentieth_day);
        thirtiethDayText = myResources.getString(R.string.lunar_thirtieth_day);
        yearText = myResources.getString(R.string.lunar_year);
        monthText = myResources.getString(R.string.lunar_month);
        dayText = myResources.getString(R.string.lunar_day);
        dateFormatPattern = myResources.getString(R.string.lunar_date_formatter);
        // No locale is passed, so the formatter uses the default locale.
        dateFormat = new SimpleDateFormat(dateFormatPattern);

        solarTerms = myResources.getStringArray(R.array.sc_solar_terms);

        // Festival names are plain resource strings, so a change of device language changes them
        // through the matching resource folders.
        springFestival = myResources.getString(R.string.lunar_fest_chunjie);
        dragonBoatFestival = myResources.getString(R.string.lunar_fest_duanwu);
        midAutumnFestival = myResources.getString(R.string.lunar_fest_zhongqiu);
        newYearsDay = myResources.getString(R.string.lunar_fest_yuandan);
        laborDay = myResources.getString(R.string.lunar_fest_laodong);
        nationalDay = myResources.getString(R.string.lunar_fest_guoqing);
        lanternFestival = myResources.getString(R.string.lunar_fest_yuanxiao);
        qixiFestival = myResources.getString(R.string.lunar_fest_qixi);
        doubleNinthFestival = myResources.getString(R.string.lunar_fest_chongyang);
        youthDay = myResources.getString(R.string.lunar_fest_qingnian);
        loversDay = myResources.getString(R.string.lunar_fest_qingren);
        womensDay = myResources.getString(R.string.lunar_fest_funv);
        arborDay = myResources.getString(R.string.lunar_fest_zhishu);
        aprilFoolsDay = myResources.getString(R.string.lunar_fest_yuren);
        childrensDay = myResources.getString(R.string.lunar_fest_ertong);
        partyFoundingDay = myResources.getString(R.string.lunar_fest_jiandang);
        armyFoundingDay = myResources.getString(R.string.lunar_fest_jianjun);
        teachersDay = myResources.getString(R.string.lunar_fest_jiaoshi);
        christmas = myResources.getString(R.string.lunar_fest_shengdan);

        lunarInfo = myResources.getIntArray(R.array.lunar_info);

        solarTermDays = myResources.getIntArray(R.array.solar_term_days);

        // zodiacAnimals, heavenlyStems and earthlyBranches are string arrays whose order is taken
        // as given from resources.
        zodiacAnimals = myResources.getStringArray(R.array.lunar_animal);
        heavenlyStems = myResources.getStringArray(R.array.lunar_gan);
        earthlyBranches = myResources.getStringArray(R.array.lunar_zhi);
    }
}
