/*
 * Turns a Google+ person into a Parse user and reads or writes the body data stored on a user
 * under string keys. The units system is the stored index or the locale default, and the weight
 * and fluid units follow from it. Reading the weight reconciles an older weight-unit field: if
 * that field names a different unit, the stored weight is converted. Writing through setValues
 * uses the current format and removes the older key.
 */
package com.torberia.android.util;

import com.google.android.gms.plus.model.people.Person;
import com.torberia.android.calculator.BACCalculator;
import com.torberia.android.shared.enums.FluidUnitEnum;
import com.torberia.android.shared.enums.SexEnum;
import com.torberia.android.shared.enums.UnitsSystemEnum;
import com.torberia.android.shared.enums.WeightUnitEnum;
import com.parse.ParseUser;

import java.util.Locale;

public class UserUtil {

    public static final String KEY_ARE_VALUES_SET = "are_values_set";
    public static final String KEY_URL = "user_url";
    public static final String KEY_NAME = "user_name";
    public static final String KEY_WEIGHT_UNIT = "weight_unit";
    public static final String KEY_UNITS_SYSTEM = "units_system";
    public static final String KEY_WEIGHT = "weight";
    public static final String KEY_SEX = "sex";

    /**
     * Computed once when the class loads, from the locale at that moment: 70 for kg, 154 for lbs.
     */
    public static final double DEF_WEIGHT = getWeightUnit(getDefaultUnitsSystem()) == WeightUnitEnum.KG ?
            70.0 :
            154.0;
    public static final SexEnum DEF_SEX = SexEnum.MALE; // These two params can be changed accordingly

    /**
     * The username, email and password all come from the person's id, and setValues gives a new
     * account defaults and marks its values as set.
     */
    public static ParseUser createParseUserFromGooglePlus(Person person) {
        ParseUser parseUser = new ParseUser();
        String id = person.getId();
        parseUser.setUsername(createGooglePlusUsername(id));
        parseUser.setEmail(createGooglePlusEmail(id));
        parseUser.setPassword(id);
        parseUser.put(KEY_NAME, person.getDisplayName());
        parseUser.put(KEY_URL, person.getUrl());
        UnitsSystemEnum unitsSystem = getDefaultUnitsSystem();
        setValues(parseUser, DEF_WEIGHT, DEF_SEX, unitsSystem);
        return parseUser;
    }

    public static String createGooglePlusEmail(String id) {
        return id + "@googleplus.com";
    }

    public static String createGooglePlusUsername(String id) {
        return id + "_googleplus";
    }

    /**
     * Reverses the username built above, so "123_googleplus" gives "123"; replace removes every
     * occurrence of the suffix, and usernames without it give null.
     */
    public static String getGPlusId(ParseUser parseUser) {
        String username = parseUser.getUsername();
        if (username != null && username.contains("_googleplus")) { // Dangerous, any user can have "_googleplus" in the username
            return username.replace("_googleplus", "");
        }
        return null;
    }

    public static void setValues(ParseUser parseUser, double weight, SexEnum sex, UnitsSystemEnum unitsSystem) {
        parseUser.put(KEY_WEIGHT, weight);
        // Sex and the units system are stored as enum indices and are turned back into enums with
        // findByIndex.
        parseUser.put(KEY_SEX, sex.getIndex());
        parseUser.put(KEY_ARE_VALUES_SET, true);
        parseUser.put(KEY_UNITS_SYSTEM, unitsSystem.getIndex());
        parseUser.remove(KEY_WEIGHT_UNIT); // The units system replaces the legacy weight unit
    }

    public static UnitsSystemEnum getDefaultUnitsSystem() {
        Locale currentLocale = Locale.getDefault();
        // Only exact matches on the US and UK locales give imperial, so a locale such as en_CA
        // gives international.
        return currentLocale.equals(Locale.US) || currentLocale.equals(Locale.UK) ?
                UnitsSystemEnum.IMPERIAL : UnitsSystemEnum.INTERNATIONAL;
    }

    public static WeightUnitEnum getWeightUnit(UnitsSystemEnum unitsSystem) {
        return unitsSystem == UnitsSystemEnum.IMPERIAL ?
                WeightUnitEnum.LBS : WeightUnitEnum.KG;
    }

    public static FluidUnitEnum getFluidUnit(UnitsSystemEnum unitsSystem) {
        return unitsSystem == UnitsSystemEnum.IMPERIAL ?
                FluidUnitEnum.OUNCE : FluidUnitEnum.ML;
    }

    /**
     * Example: with an imperial system the official unit is lbs; if the older key holds the index
     * of KG and the weight is 70, the result is kgToPound(70).
     */
    public static double getOfficialUserWeight(ParseUser parseUser) {
        WeightUnitEnum officialWeightUnit = getOfficialUserWeightUnit(parseUser);
        WeightUnitEnum realWeightUnit = null;
        if (parseUser.has(UserUtil.KEY_WEIGHT_UNIT)) {
            int weightUnitIndex = parseUser.getInt(UserUtil.KEY_WEIGHT_UNIT);
            // An index of zero or below is treated as if no older unit were stored, so the weight
            // is returned unchanged.
            if (weightUnitIndex > 0) {
                realWeightUnit = WeightUnitEnum.findByIndex(weightUnitIndex);
            }
        }
        double res = parseUser.getDouble(UserUtil.KEY_WEIGHT);
        if (realWeightUnit != null) {
            if (officialWeightUnit != realWeightUnit) {
                // The stored weight is in the legacy weight unit, which differs from the
                // unit of the units system; convert it to the official unit
                if (realWeightUnit == WeightUnitEnum.KG) { // The official unit is lbs
                    res = BACCalculator.kgToPound(res);
                } else {
                    res = BACCalculator.poundToKg(res);
                }
            }
        }
        return res;
    }

    public static UnitsSystemEnum getOfficialUnitsSystem(ParseUser parseUser) {
        UnitsSystemEnum unitsSystem;
        if (parseUser.has(KEY_UNITS_SYSTEM)) {
            unitsSystem = UnitsSystemEnum.findByIndex(parseUser.getInt(KEY_UNITS_SYSTEM));
        } else {
            unitsSystem = UserUtil.getDefaultUnitsSystem();
        }
        return unitsSystem;
    }

    public static WeightUnitEnum getOfficialUserWeightUnit(ParseUser parseUser) {
        return getWeightUnit(getOfficialUnitsSystem(parseUser));
    }

}
