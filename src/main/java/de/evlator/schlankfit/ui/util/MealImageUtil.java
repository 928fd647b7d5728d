package de.evlator.schlankfit.ui.util;

import de.evlator.schlankfit.R;

/**
 * Maps meal type ids to drawable resource ids. The ID_ constants hold the same strings used in the
 * switches below.
 */
public class MealImageUtil {
        public static final String ID_FRUEHSTUECK = "1";
        public static final String ID_MITTAGESSEN = "2";
        public static final String ID_ABENDESSEN = "3";
        public static final String ID_SNACK = "4";
        public static final String ID_VORMITTAGS_SNACK = "5";
        public static final String ID_NACHMITTAGS_SNACK = "6";
        public static final String ID_SHAKE = "7";
        public static final String ID_MITTAG_ABENDESSEN = "8";
        public static final String ID_KAFFEETISCH = "9";
        public static final String ID_DESSERT = "10";
        public static final String ID_VORSPEISE = "11";
        public static final String ID_HAUPTSPEISE = "12";
        public static final String ID_SNACK_VOR_ODER_NACHMITTAG = "13";
        public static final String ID_SNACK_VOR_UND_NACHMITTAG = "14";
        public static final String ID_TEE_MAHLZEIT = "15";
        
        /**
         * A null id throws NullPointerException, because the switch is on a String. An unknown id
         * returns -1, so callers must check for it before using the result as a resource.
         */
        public static int getMealImageWhite(String sMealId) {
                // The case labels are literals. If an ID_ constant changes, both switches must
                // change with it.
                switch(sMealId) {
                case "1": return R.drawable.ic_fruehstueck_weiss;
                case "2": return R.drawable.ic_mittagessen_weiss;
                case "3": return R.drawable.ic_abendessen_weiss;
                case "4": return R.drawable.ic_snack_weiss;
                case "5": return R.drawable.ic_vormittagssnack_weiss;
                case "6": return R.drawable.ic_nachmittagssnack_weiss;
                case "7": return R.drawable.ic_shake_weiss;
                case "8": return R.drawable.ic_mittagundabendessen_weiss;
                case "9": return R.drawable.ic_kaffeetisch_weiss;
                case "10": return R.drawable.ic_dessert_weiss;
                case "11": return R.drawable.ic_vorspeise_weiss;
                case "12": return R.drawable.ic_hauptspeise_weiss;
                // 13 and 14 share one icon.
                case "13":
                case "14": return R.drawable.ic_snackvorundnachmittag_weiss;
                case "15": return R.drawable.ic_teemahlzeit_weiss;
                default: return -1;
                }
        }
        /**
         * This is the same mapping as getMealImageWhite but with the non-white drawables. Keep
         * both switches in step.
         */
        public static int getMealImageBlack(String sMealId) {
                switch(sMealId) {
                case "1": return R.drawable.ic_fruehstueck;
                case "2": return R.drawable.ic_mittagessen;
                case "3": return R.drawable.ic_abendessen;
                case "4": return R.drawable.ic_snack;
                case "5": return R.drawable.ic_vormittagssnack;
                case "6": return R.drawable.ic_nachmittagssnack;
                case "7": return R.drawable.ic_shake;
                case "8": return R.drawable.ic_mittagundabendessen;
                case "9": return R.drawable.ic_kaffeetisch;
                case "10": return R.drawable.ic_dessert;
                case "11": return R.drawable.ic_vorspeise;
                case "12": return R.drawable.ic_hauptspeise;
                case "13":
                case "14": return R.drawable.ic_snackvorundnachmittag;
                case "15": return R.drawable.ic_teemahlzeit;
                default: return -1;
                }
        }
}
