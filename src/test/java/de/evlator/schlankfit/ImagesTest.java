/*
 * Checks that recipe and diet-group pictures are fetched over HTTP from a local server on
 * ImageServer.PORT, shown as EntryDrawable and kept in the app's cache. The first test serves a
 * temporary folder without the salmon picture. It expects the served pictures, an empty ImageView
 * and an "Übertragungsfehler" dialog for the missing one, and once the server is stopped it finds
 * the curry picture again. The second test answers on a raw socket: the curry picture arrives
 * first as half a gzip stream, then cut by a connection reset, then whole, and only the whole copy
 * may reach the cache file.
 */
package de.evlator.schlankfit;

import static de.evlator.schlankfit.AppTestSupport.current;
import static de.evlator.schlankfit.AppTestSupport.idle;
import static de.evlator.schlankfit.AppTestSupport.layout;
import static de.evlator.schlankfit.AppTestSupport.startMain;
import static de.evlator.schlankfit.AppTestSupport.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pictures from the image stand-in server, cached for the next visit. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends AppTestSupport {

    /**
     * Checks the condition first, then sleeps 50 ms, runs idle() and lays the list out again, for
     * at most 100 rounds (about five seconds). It returns quietly on timeout, so the assertions
     * that follow report the failure. An exception thrown by the condition is not caught and ends
     * the wait at once.
     */
    private static void waitFor(View list, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
            layout(list);
        }
    }

    /**
     * Looks only at the rows the list has laid out and returns the recipesListImage of the first
     * row whose texts include the title. A row not laid out yet, or scrolled away, throws an
     * AssertionError naming the title, and that error also ends any waitFor that calls this.
     */
    private static ImageView picture(ListView list, String title) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) return list.getChildAt(i).findViewById(R.id.recipesListImage);
        }
        throw new AssertionError(title);
    }

    /**
     * Opens child 2 of navigation group 1 and returns the recipe list of the fragment that is then
     * current; the tests treat it as the lunch list.
     */
    private static ListView openLunch(MainActivity main) {
        AppTestSupport.clickNavChild(main, 1, 2);
        return current(main).getView().findViewById(R.id.recipesListView);
    }

    @Test
    public void servedPicturesShowAndComeFromTheCacheNextTimeAndAMissingOneAlerts() throws Exception {
        // a server without the salmon picture
        Path root = Files.createTempDirectory("images");
        // Copies four pictures under the same relative paths; createDirectories is needed because
        // Files.copy does not create missing parent folders.
        for (String image : new String[] {"recipes/curry.png", "recipes/haehnchen.png", "dietgroups/schnell.png", "dietgroups/vegetarisch.png"}) {
            Files.createDirectories(root.resolve(image).getParent());
            Files.copy(new File("stubs/images", image).toPath(), root.resolve(image), StandardCopyOption.REPLACE_EXISTING);
        }
        HttpServer server = ImageServer.start(ImageServer.PORT, root.toFile());
        MainActivity main = startMain();
        try {
            final ListView lunch = openLunch(main);
            // Waits for both served pictures and for the dialog that the missing salmon picture is
            // expected to raise.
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
            // Rows without a dietGroupsListImage, such as headers, are skipped; an empty list
            // counts as done at once.
            waitFor(groups, () -> {
                for (int i = 0; i < groups.getChildCount(); i++) {
                    ImageView iv = groups.getChildAt(i).findViewById(R.id.dietGroupsListImage);
                    if (iv != null && !(iv.getDrawable() instanceof EntryDrawable)) return false;
                }
                return true;
            });
            // Header views come first among the children, so this index is the first real row
            // while the list sits at its top.
            ImageView groupPicture = groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.dietGroupsListImage);
            assertTrue(groupPicture.getDrawable() instanceof EntryDrawable);
        } finally {
            // Placed in finally so the port is freed even when an assertion fails; a delay of 0
            // stops without waiting for open exchanges.
            server.stop(0);
        }

        // next visit, no server: the picture comes from the cache
        main.onBackPressed();
        // There is no waitFor here, so a single idle() pass must be enough: the picture has to
        // come from the cache, not the network.
        ListView lunch = openLunch(main);
        idle();
        assertTrue(picture(lunch, "Gemüsecurry mit Reis").getDrawable() instanceof EntryDrawable);
    }

    @Test
    public void aPictureCutOffOnTheWayIsNotKeptAndOneResetIsFetchedAgainWhole() throws Exception {
        byte[] curry = Files.readAllBytes(new File("stubs/images/recipes/curry.png").toPath());
        // Closing the GZIPOutputStream writes its trailer, so zipped holds one complete stream
        // before half of it is sent.
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.GZIPOutputStream gzip = new java.util.zip.GZIPOutputStream(zipped)) {
            gzip.write(curry);
        }
        AtomicInteger curryRequests = new AtomicInteger();
        AtomicInteger requests = new AtomicInteger();
        ServerSocket server = new ServerSocket(ImageServer.PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String request = in.readLine();
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    OutputStream out = s.getOutputStream();
                    requests.incrementAndGet();
                    // n is 1, 2 or 3 for the first, second and third curry request, and 0 for any
                    // other path.
                    int n = request.contains("recipes/curry.png") ? curryRequests.incrementAndGet() : 0;
                    if (n == 1) {
                        // gzip data that ends halfway
                        out.write(("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        // No length is given and Connection: close is set, so closing the socket
                        // ends the body. The client gets half the compressed bytes and an early
                        // end of the gzip stream.
                        out.write(zipped.toByteArray(), 0, zipped.size() / 2);
                    } else if (n > 0) {
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + curry.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        out.write(curry, 0, n == 2 ? curry.length / 2 : curry.length);
                        out.flush();
                        if (n == 2) {
                            // the connection is reset halfway
                            Thread.sleep(300);
                            // SO_LINGER with a timeout of 0 makes the close at the end of the try
                            // send a reset instead of an orderly end. The flush and the 300 ms
                            // pause let the half body reach the client first.
                            s.setSoLinger(true, 0);
                        }
                    } else {
                        out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        });
        serving.start();
        MainActivity main = startMain();
        try {
            // The place where the app stores the curry picture under FileManager's root; it must
            // not exist after the broken download.
            File cached = new File(de.evlator.schlankfit.util.FileManager.getInstance().getRoot(), "recipes/curry.png");
            ListView lunch = openLunch(main);
            waitFor(lunch, () -> curryRequests.get() > 0 && ShadowDialog.getLatestDialog() != null);
            Thread.sleep(500);
            idle();
            assertFalse(cached.exists());

            main.onBackPressed();
            // This visit meets the reset. Asserting exactly three curry requests below means the
            // app asks once more within this visit and gets the whole picture.
            final ListView again = openLunch(main);
            waitFor(again, () -> picture(again, "Gemüsecurry mit Reis").getDrawable() instanceof EntryDrawable);
            assertEquals(3, curryRequests.get());
            assertArrayEquals(curry, Files.readAllBytes(cached.toPath()));
            // the other two pictures of each visit are answered too before the server goes
            waitFor(again, () -> requests.get() == 7);
            Thread.sleep(300);
            idle();
        } finally {
            // Closing makes accept() throw, the catch swallows it and the loop ends on isClosed();
            // join waits for the thread so the port is free afterwards.
            server.close();
            serving.join();
        }
    }
}
