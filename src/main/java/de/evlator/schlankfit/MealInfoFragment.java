/*
 * Shows a recipe's summary facts from two JSON strings passed as fragment arguments: a recipe
 * object and an array of diets. onCreateView inflates the layout, builds the star spans and parses
 * both strings, then hands them to setData, which fills the time, difficulty, calorie and nutrient
 * labels. The calories are also drawn as a row of star images, and the first diet becomes a link
 * that opens DietDaysFragment. setData reads rootView and spanStars, so it only works after
 * onCreateView has set both. The nested ImageSpan shrinks the star drawables by FACTS_SCALE and
 * caches the scaled drawable.
 */
package de.evlator.schlankfit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.evlator.schlankfit.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MealInfoFragment extends Fragment {

    /**
     * Factor applied to each star drawable's intrinsic size. At 0.65, a 40 by 40 pixel image is
     * drawn 26 by 26.
     */
    public static final float FACTS_SCALE = 0.65f;

    private View rootView;
    private ImageSpan[] spanStars;

    public MealInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both "recipe" and "diets" must be present in the arguments. getArguments returns null
        // when no arguments were set, and this method would then throw.
        Bundle bundle = getArguments();
        String recipe = bundle.getString("recipe");
        String diets = bundle.getString("diets");

        rootView = inflater.inflate(R.layout.fragment_meal_info, container, false);

        Context ctx = getActivity();
        // One span instance per star position is needed because setSpan with an already attached
        // span moves it instead of adding a copy. Index 0 is the half star and indexes 1 to 16 are
        // full stars, up to the 16-star cap.
        spanStars = new ImageSpan[17];
        spanStars[0] = new ImageSpan(ctx, R.drawable.recipes_detail_star_half);
        spanStars[1] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[2] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[3] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[4] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[5] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[6] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[7] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        spanStars[8] = new ImageSpan(ctx, R.drawable.recipes_detail_star);
        for (int i = 9; i < spanStars.length; i++) spanStars[i] = new ImageSpan(ctx, R.drawable.recipes_detail_star);

        // If either string fails to parse, the error is only logged and setData is never called,
        // so the layout keeps its default texts. For example, a valid recipe with invalid diets
        // also leaves every label unfilled.
        try {
            JSONObject obj = new JSONObject(recipe);
            JSONArray dietsObj = new JSONArray(diets);

            setData(obj, dietsObj);
        } catch (JSONException e) {
            Log.e(MealInfoFragment.class, e);
        }

        return rootView;
    }

    /**
     * getString throws when a key is missing, and the single catch at the end ends the method.
     * Labels that come after the failing key therefore stay unfilled, and the diet link is never
     * set up.
     */
    public void setData(JSONObject obj, JSONArray dietsObj) {
        try {

            fillTextView(R.id.mealTime, obj.getString("duration"));
            fillTextView(R.id.mealDifficulty, obj.getString("difficulty"));
            fillTextView(R.id.mealKcal, obj.getString("kilocalories"));

            View viewStars = rootView.findViewById(R.id.mealStarsImageContainer);

            // Stars are drawn only when the layout has the container, which must be a TextView
            // because it is cast to one below.
            if (viewStars != null) {
                String kcal = obj.getString("kilocalories");
                if ((kcal != null) && !kcal.isEmpty()) {
                    int kc = 0;
                    try {
                        // A non-numeric value keeps kc at 0, which gives no stars at all.
                        kc = Integer.parseInt(kcal);
                    } catch (NumberFormatException e) {
                        Log.w(this, "cannot parse string: " + kcal + " to Integer");
                    }
                    // Integer division gives one star per 100 kcal, rounded at 75. For 480: 505 /
                    // 50 = 10, and 10 / 2 = 5 stars. For 1700: 1725 / 50 = 34, and 34 / 2 = 17,
                    // which is capped to 16. Any value below 75 gives 0.
                    final int starCount = Math.min(16, (kc + 25) / 50 / 2);
                    // The half star depends on whether starCount is odd, not on any remainder.
                    // With 5 stars, five full stars are followed by a half star. With 4 stars
                    // there is no half star.
                    final boolean half = (starCount < 16) && (starCount % 2 != 0);

                    final SpannableStringBuilder sb = new SpannableStringBuilder();
                    int start = 0;
                    int starId = 1;
                    // Each star is a space carrying its own span, followed by a plain space as a
                    // gap. starId runs from 1 up to starCount, which is at most 16, so it stays
                    // inside spanStars.
                    for (int i = 0; i < starCount; i++) {
                        // Append calories star
                        start = sb.length();
                        sb.append(" ");
                        sb.setSpan(spanStars[starId], start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        sb.append(" ");
                        start = sb.length();

                        starId++;
                    }
                    // After the loop, start already equals the builder's length, so the half-star
                    // span covers exactly the space appended here.
                    if (half) {
                        sb.append(" ");
                        sb.setSpan(spanStars[0], start, start + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }

                    TextView tv = (TextView) viewStars;
                    tv.setText(sb);
                }
            }

            String fat = obj.getString("fat");
            if (fat.isEmpty()) {
                fillTextView(R.id.mealF, "-");
            } else {
                fillTextView(R.id.mealF, fat + " g");
            }

            String carbohydrate = obj.getString("carbohydrates");
            if (carbohydrate.isEmpty()) {
                fillTextView(R.id.mealKH, "-");
            } else {
                fillTextView(R.id.mealKH, carbohydrate + " g");
            }

            String protein = obj.getString("protein");
            if (protein.isEmpty()) {
                fillTextView(R.id.mealE, "-");
            } else {
                fillTextView(R.id.mealE, protein + " g");
            }

            View.OnClickListener goToDiet = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    // The tags are the ones set on the diet link below. The text and the image
                    // share this listener and both carry the tags.
                    arguments.putString("id", v.getTag(R.id.id).toString());
                    arguments.putString("title", v.getTag(R.id.title).toString());

                    Fragment fragobj = new DietDaysFragment();
                    fragobj.setArguments(arguments);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The replaced fragment goes on the back stack, so Back returns to this
                    // recipe.
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragobj, "diet").addToBackStack("diet").commit();
                }
            };

            TextView mealTextView = (TextView) rootView.findViewById(R.id.mealDietLink);

            // Only the first diet in the array is linked. With an empty array the whole link
            // container is hidden, and no listener is attached.
            if (dietsObj.length() > 0) {
                JSONObject dietObj = dietsObj.getJSONObject(0);
                // The title is wrapped in double quotes, and the underline spans the whole text,
                // quotes included.
                SpannableString text = new SpannableString("\"" + dietObj.getString("title") + "\"");
                text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
                mealTextView.setText(text);
                // The raw JSON values are stored as tags, and the click listener turns them back
                // into strings with toString.
                mealTextView.setTag(R.id.id, dietObj.get("diet_id"));
                mealTextView.setTag(R.id.title, dietObj.get("title"));
                mealTextView.setOnClickListener(goToDiet);

                ImageView image = (ImageView) rootView.findViewById(R.id.mealDietLinkImage);
                image.setTag(R.id.id, dietObj.get("diet_id"));
                image.setTag(R.id.title, dietObj.get("title"));
                image.setOnClickListener(goToDiet);
            } else {
                View dietLinkContainer = rootView.findViewById(R.id.dietLinkContainer);
                dietLinkContainer.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            Log.e(MealInfoFragment.class, e);
        }
    }

    /**
     * The id must name a TextView inside rootView. Otherwise findViewById returns null, or the
     * cast fails.
     */
    private void fillTextView(int viewId, String value) {
        TextView meal = (TextView) rootView.findViewById(viewId);
        meal.setText(value);
    }

    /**
     * Overrides getDrawable so the span is drawn at FACTS_SCALE of the drawable's natural size.
     */
    private static class ImageSpan extends android.text.style.ImageSpan {
        private Drawable cachedDrawable;

        public ImageSpan(Context context, int resourceId) {
            super(context, resourceId);
        }

        public ImageSpan(Drawable b, int verticalAlignment) {
            super(b, verticalAlignment);
        }

        /**
         * The first call loads the drawable through the superclass, sets its bounds to the rounded
         * scaled size, and caches it. Later calls return the same object. A null result is stored
         * but fails the null check, so the load is simply tried again next time.
         */
        @Override
        public Drawable getDrawable() {
            Drawable d;
            if (cachedDrawable != null) {
                d = cachedDrawable;
            } else {
                d = super.getDrawable();
                if (d != null) {
                    d.setBounds(0, 0, Math.round(d.getIntrinsicWidth() * FACTS_SCALE), Math.round(d.getIntrinsicHeight() * FACTS_SCALE));
                }
                cachedDrawable = d;
            }
            return d;
        }

        /**
         * These round down with a cast, while getDrawable rounds to the nearest pixel. For an
         * intrinsic width of 41: 41 × 0.65 = 26.65, which gives 26 here but bounds 27 wide.
         */
        public int getScaledWidth() {
            return (int) (getDrawable().getIntrinsicWidth() * FACTS_SCALE);
        }

        public int getScaledHeight() {
            return (int) (getDrawable().getIntrinsicHeight() * FACTS_SCALE);
        }
    }
}
