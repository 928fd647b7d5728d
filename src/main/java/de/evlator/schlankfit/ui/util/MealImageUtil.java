/*
 * Maps meal type ids, given as the decimal strings "1" to "15", to drawable resource ids, with one
 * method per icon variant: getMealImageWhite returns the _weiss drawables and getMealImageBlack
 * returns the plain ones. Both switch on the same constants, so a new meal type needs a constant
 * here and a case in each method.
 */
package de.evlator.schlankfit.ui.util;

import de.evlator.schlankfit.R;

/**
 * Maps meal type ids to drawable resource ids.
 */
public class MealImageUtil {
        /**
         * Ids are strings, and a switch on a String matches by equals, so "01" or " 1" match no
         * case and take the default branch.
         */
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
         * Returns the white icon for the id, or -1 when no constant matches; a null id throws a
         * NullPointerException, as any switch on a null String does.
         */
        public static int getMealImageWhite(String sMealId) {
                switch(sMealId) {
                case ID_FRUEHSTUECK: return R.drawable.ic_fruehstueck_weiss;
                case ID_MITTAGESSEN: return R.drawable.ic_mittagessen_weiss;
                case ID_ABENDESSEN: return R.drawable.ic_abendessen_weiss;
                case ID_SNACK: return R.drawable.ic_snack_weiss;
                case ID_VORMITTAGS_SNACK: return R.drawable.ic_vormittagssnack_weiss;
                case ID_NACHMITTAGS_SNACK: return R.drawable.ic_nachmittagssnack_weiss;
                case ID_SHAKE: return R.drawable.ic_shake_weiss;
                case ID_MITTAG_ABENDESSEN: return R.drawable.ic_mittagundabendessen_weiss;
                case ID_KAFFEETISCH: return R.drawable.ic_kaffeetisch_weiss;
                case ID_DESSERT: return R.drawable.ic_dessert_weiss;
                case ID_VORSPEISE: return R.drawable.ic_vorspeise_weiss;
                case ID_HAUPTSPEISE: return R.drawable.ic_hauptspeise_weiss;
                // Ids 13 and 14 fall through to one shared drawable, so both snack variants show
                // the same white icon.
                case ID_SNACK_VOR_ODER_NACHMITTAG:
                case ID_SNACK_VOR_UND_NACHMITTAG: return R.drawable.ic_snackvorundnachmittag_weiss;
                case ID_TEE_MAHLZEIT: return R.drawable.ic_teemahlzeit_weiss;
                default: return -1;
                }
        }
        /**
         * Same mapping as getMealImageWhite but to the dark icons; for example "7" gives ic_shake
         * here and ic_shake_weiss above. -1 is not a resource id, so callers need to test for it
         * before loading a drawable.
         */
        public static int getMealImageBlack(String sMealId) {
                switch(sMealId) {
                case ID_FRUEHSTUECK: return R.drawable.ic_fruehstueck;
                case ID_MITTAGESSEN: return R.drawable.ic_mittagessen;
                case ID_ABENDESSEN: return R.drawable.ic_abendessen;
                case ID_SNACK: return R.drawable.ic_snack;
                case ID_VORMITTAGS_SNACK: return R.drawable.ic_vormittagssnack;
                case ID_NACHMITTAGS_SNACK: return R.drawable.ic_nachmittagssnack;
                case ID_SHAKE: return R.drawable.ic_shake;
                case ID_MITTAG_ABENDESSEN: return R.drawable.ic_mittagundabendessen;
                case ID_KAFFEETISCH: return R.drawable.ic_kaffeetisch;
                case ID_DESSERT: return R.drawable.ic_dessert;
                case ID_VORSPEISE: return R.drawable.ic_vorspeise;
                case ID_HAUPTSPEISE: return R.drawable.ic_hauptspeise;
                // As in the white variant, ids 13 and 14 share one drawable.
                case ID_SNACK_VOR_ODER_NACHMITTAG:
                case ID_SNACK_VOR_UND_NACHMITTAG: return R.drawable.ic_snackvorundnachmittag;
                case ID_TEE_MAHLZEIT: return R.drawable.ic_teemahlzeit;
                default: return -1;
                }
        }
}
