package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import de.evlator.schlankfit.graphics.EntryDrawable;

import imageserver.ImageServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pictures from the image stand-in server, cached for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    private static void waitFor(View list, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
            layout(list);
        }
    }

    private static ImageView picture(ListView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i).findViewById(R.id.recipesListImage);
        }
        throw new AssertionError(title);
    }

    private static ListView openLunch(MainActivity main) {
        AppTestSupport.clickNavChild(main, 1, 2);
        return current(main).getView().findViewById(R.id.recipesListView);
    }

    @Test
    public void servedPicturesShowAndComeFromTheCacheNextTimeAndAMissingOneAlerts() throws Exception {
        // a server without the salmon picture
        Path root = Files.createTempDirectory("images");
        for (String image : new String[] {"recipes/curry.png", "recipes/haehnchen.png", "dietgroups/schnell.png", "dietgroups/vegetarisch.png"}) {
            Files.createDirectories(root.resolve(image).getParent());
            Files.copy(new File("stubs/images", image).toPath(), root.resolve(image), StandardCopyOption.REPLACE_EXISTING);
        }
        HttpServer server = ImageServer.start(ImageServer.PORT, root.toFile());
        MainActivity main = startMain();
        try {
            final ListView lunch = openLunch(main);
            waitFor(lunch, () -> picture(lunch, "Gemüsecurry mit Reis").getDrawable() instanceof EntryDrawable
                    && picture(lunch, "Hähnchenbrust mit Ofengemüse").getDrawable() instanceof EntryDrawable
                    && ShadowDialog.getLatestDialog() != null);
            assertTrue(picture(lunch, "Gemüsecurry mit Reis").getDrawable() instanceof EntryDrawable);
            assertNull(picture(lunch, "Lachs mit Kartoffeln").getDrawable());
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Übertragungsfehler", org.robolectric.Shadows.shadowOf(alert).getTitle().toString());
            alert.dismiss();

            main.onBackPressed();
            AppTestSupport.clickNavChild(main, 0, 0);
            final ListView groups = current(main).getView().findViewById(R.id.dietGroupsListView);
            waitFor(groups, () -> {
                for (int i = 0; i < groups.getChildCount(); i++) {
                    ImageView iv = groups.getChildAt(i).findViewById(R.id.dietGroupsListImage);
                    if (iv != null && !(iv.getDrawable() instanceof EntryDrawable)) return false;
                }
                return true;
            });
            ImageView groupPicture = groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.dietGroupsListImage);
            assertTrue(groupPicture.getDrawable() instanceof EntryDrawable);
        } finally {
            server.stop(0);
        }

        // next visit, no server: the picture comes from the cache
        main.onBackPressed();
        ListView lunch = openLunch(main);
        idle();
        assertTrue(picture(lunch, "Gemüsecurry mit Reis").getDrawable() instanceof EntryDrawable);
    }
}
