/*
 * Covers the store list from download to selection. The first test serves a CSV file through the
 * FilesServer stub and runs Utils.updateStoresInfo inline. It then checks that a row missing from
 * the file is gone and that a repeated name keeps its later line. The second test saves two
 * stores, opens the generated selection screen, taps one and checks the saved choice and the
 * closing.
 */
package com.tortevio.edrive.selectStore;

import android.widget.ListView;

import com.tortevio.edrive.models.Store;
import com.tortevio.edrive.service.DriveUtils;
import com.tortevio.edrive.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.FilesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Saves at once so the row is in the table before the code under test reads it.
     */
    private static Store store(String name, double latitude, double longitude, String email, double radius) {
        Store store = new Store();
        store.setName(name);
        store.setLatitude(latitude);
        store.setLongitude(longitude);
        store.setEmail(email);
        store.setRadius(radius);
        store.save();
        return store;
    }

    @Test
    public void refreshKeepsOneRowPerStoreName() throws Exception {
        // This store is not in the file. The count of 2 below shows the refresh removed it: the
        // three data lines hold two names.
        store("Loja Antiga", 1, 1, "antiga@lojas.example", 1);
        // Placed under the served root at the path the refresh downloads.
        File csv = new File(folder.getRoot(), "s/stores/lojas_jumbo.csv");
        csv.getParentFile().mkdirs();
        // Includes a header, a duplicate name with older values first, and trailing blank lines,
        // which must not create rows.
        Files.write(csv.toPath(), ("nome,latitude,longitude,email,raio\n"
                + "Loja Centro,38.7,-9.1,velho@lojas.example,100\n"
                + "Loja Centro,38.7223,-9.1393,centro@lojas.example,150\n"
                + "Loja Norte,41.1579,-8.6291,norte@lojas.example,200\n\n").getBytes(StandardCharsets.UTF_8));
        // The port comes from edrive.files.url, so the stub listens where the refresh fetches
        // from.
        FilesServer server = new FilesServer(URI.create(System.getProperty("edrive.files.url")).getPort(),
                folder.getRoot().toPath());
        try {
            // Inline execution finishes the download and the save before the server is stopped.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Utils.updateStoresInfo();
        } finally {
            server.stop();
        }

        assertEquals(2, Store.count(Store.class));
        Store centro = Store.getStoreByName("Loja Centro");
        // A delta of 0 requires the exact values from the second Loja Centro line, so the later
        // line wins.
        assertEquals(38.7223, centro.getLatitude(), 0);
        assertEquals(-9.1393, centro.getLongitude(), 0);
        assertEquals("centro@lojas.example", centro.getEmail());
        assertEquals(150, centro.getRadius(), 0);
        assertEquals(200, Store.getStoreByName("Loja Norte").getRadius(), 0);
    }

    @Test
    public void screenListsTheStoresAndSavesThePickedOne() {
        store("Loja Centro", 38.7223, -9.1393, "centro@lojas.example", 150);
        store("Loja Norte", 41.1579, -8.6291, "norte@lojas.example", 200);
        // setup triggers the @AfterViews initialize of the generated subclass, which fills the
        // list.
        SelectStoreActivity_ activity = Robolectric.buildActivity(SelectStoreActivity_.class).setup().get();
        ListView listView = activity.listView;

        assertEquals(2, listView.getAdapter().getCount());
        // Relies on listAll returning rows in insertion order.
        assertEquals("Loja Centro", listView.getAdapter().getItem(0));
        // Position 1 maps to the second name, Loja Norte.
        listView.performItemClick(null, 1, 1);

        assertEquals("Loja Norte", DriveUtils.getSelectedStore(activity).getName());
        // isFinishing is true only after the click handler has called finish.
        assertTrue(activity.isFinishing());
    }
}
