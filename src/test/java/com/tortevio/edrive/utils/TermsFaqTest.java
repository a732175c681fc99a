/*
 * Robolectric tests that serve a text file from a temporary folder over local HTTP, run the terms
 * or FAQ update twice and check the stored Sugar rows and broadcasts. Both tests share check,
 * which counts broadcasts of the given action, starts FilesServer on the folder, writes the file,
 * then calls update and idles the main looper before asserting. The second round rewrites the
 * file, so it shows that an update replaces the stored text.
 */
package com.tortevio.edrive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.orm.SugarRecord;
import com.tortevio.edrive.models.Faq;
import com.tortevio.edrive.models.Terms;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;

import stubs.FilesServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TermsFaqTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Serves text at path, downloads it twice (the second time changed) and checks that one row holds
     * the newest text and that the action was broadcast each time.
     */
    private <T extends SugarRecord> void check(String path, String action, Consumer<Context> update,
                                               Class<T> type, Function<T, String> text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final AtomicInteger broadcasts = new AtomicInteger();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.incrementAndGet();
            }
        }, new IntentFilter(action));
        File file = new File(folder.getRoot(), path);
        // Creates the nested folders of path, such as s/terms, so Files.write does not fail.
        file.getParentFile().mkdirs();
        // The port comes from edrive.files.url, so that URL must name an explicit port; otherwise
        // getPort returns -1.
        FilesServer server = new FilesServer(URI.create(System.getProperty("edrive.files.url")).getPort(),
                folder.getRoot().toPath());
        // Runs AsyncTask background work on the calling thread, so it finishes inside
        // update.accept; results posted to the main looper are then flushed by idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Files.write(file.toPath(), "linha 1\nlinha 2".getBytes(StandardCharsets.UTF_8));
            update.accept(context);
            ShadowLooper.idleMainLooper();
            assertEquals(1, broadcasts.get());
            // The expected text ends with a newline that the served bytes lack.
            assertEquals("linha 1\nlinha 2\n", text.apply(SugarRecord.first(type)));

            Files.write(file.toPath(), "nova".getBytes(StandardCharsets.UTF_8));
            update.accept(context);
            ShadowLooper.idleMainLooper();
            assertEquals(2, broadcasts.get());
            List<T> rows = SugarRecord.listAll(type);
            // A single row after two updates shows that the old row was replaced, not kept beside
            // the new one.
            assertEquals(1, rows.size());
            assertEquals("nova\n", text.apply(rows.get(0)));
        } finally {
            // Stops the server even when an assertion fails, so the next test can bind the same
            // port.
            server.stop();
        }
    }

    @Test
    public void termsRefreshKeepsTheServedTextAndBroadcasts() throws Exception {
        check("s/terms/terms.txt", "com.tortevio.drive.TERMS", Utils::updateTermsInfo, Terms.class, Terms::getText);
    }

    @Test
    public void faqRefreshKeepsTheServedTextAndBroadcasts() throws Exception {
        check("s/faq/fap.txt", "com.tortevio.drive.FAQ", Utils::updateFaqInfo, Faq.class, Faq::getText);
    }
}
