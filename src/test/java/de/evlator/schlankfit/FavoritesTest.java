package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.clickRow;
import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import de.evlator.schlankfit.data.Entity;
import de.evlator.schlankfit.model.FavoriteManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestSupport {

    private static void openNav(MainActivity main, int group, int child) {
        AppTestSupport.clickNavChild(main, group, child);
    }

    private static View rowWith(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text);
    }

    @Test
    public void aDietHeartAddsItToTheFavouritesListWhichOpensAndRemovesIt() {
        MainActivity main = startMain();
        openNav(main, 0, 0);
        clickRow((ListView) current(main).getView().findViewById(R.id.dietGroupsListView), "Schnelle Diäten (2)");
        ListView diets = current(main).getView().findViewById(R.id.dietGroupListview);
        ImageView heart = rowWith(diets, "3-Tage-Blitzdiät (3 Tage)").findViewById(R.id.imageBttnFav);
        heart.performClick();
        assertEquals("\"3-Tage-Blitzdiät\" wurde in den Favoriten gespeichert.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favoriten_rot, shadowOf(heart.getDrawable()).getCreatedFromResId());

        openNav(main, 0, 3);
        DietsFavoriteFragment favourites = (DietsFavoriteFragment) current(main);
        ListView list = favourites.getView().findViewById(R.id.dietsFavList);
        clickRow(list, "3-Tage-Blitzdiät (3 Tage)");
        assertTrue(current(main) instanceof DietDaysFragment);
        main.onBackPressed();
        list = current(main).getView().findViewById(R.id.dietsFavList);
        layout(list);
        assertEquals(1, Collections.frequency(texts(list), "3-Tage-Blitzdiät (3 Tage)"));

        rowWith(list, "3-Tage-Blitzdiät (3 Tage)").findViewById(R.id.imageBttnFav).performClick();
        idle();
        assertEquals("\"3-Tage-Blitzdiät\" wurde aus den Favoriten entfernt.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, current(main).getView().findViewById(R.id.dietsNoEntryText).getVisibility());
    }

    @Test
    public void aRecipeHeartListsTheRecipeWhichStaysAfterARestartAndIsRemovedOnYes() throws Exception {
        MainActivity main = startMain();
        openNav(main, 1, 2);
        clickRow((ListView) current(main).getView().findViewById(R.id.recipesListView), "Lachs mit Kartoffeln");
        ImageView heart = main.findViewById(R.id.titleFav);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        assertEquals(R.drawable.favoriten_rot, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // a restart: the managers load the saved file again
        clearStatic(FavoriteManager.class, "recipes");
        assertFalse(FavoriteManager.has((Entity<?>) heart.getTag()));
        new FavoriteManager(RuntimeEnvironment.getApplication());
        assertTrue(FavoriteManager.has((Entity<?>) heart.getTag()));

        openNav(main, 1, 5);
        View root = current(main).getView();
        List<String> shown = texts(root.findViewById(R.id.recipesFavList));
        assertEquals(Collections.singletonList("Lachs mit Kartoffeln"), shown);
        ImageView mealIcon = root.findViewById(R.id.recipesMealImage);
        assertEquals(R.drawable.ic_mittagessen, shadowOf(mealIcon.getDrawable()).getCreatedFromResId());

        ((View) mealIcon.getParent()).performClick();
        assertTrue(current(main) instanceof MealCompactFragment);
        main.onBackPressed();
        root = current(main).getView();
        root.findViewById(R.id.recipesFavImage).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ja", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, root.findViewById(R.id.recipesNoEntryText).getVisibility());
        assertFalse(FavoriteManager.has((Entity<?>) heart.getTag()));
    }

    static void clearStatic(Class<?> type, String field) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, Entity.EMPTY);
    }
}
