/*
 * Sends an order e-mail through Utils.sendEmail to a local GreenMail server and inspects what
 * arrives. The contact e-mail and NIF are saved in DrivePrefs first. A temporary order file is
 * written for the attachment. The server listens on the host and port from the edrive.smtp.*
 * properties. The AsyncTask executor runs work inline, so the message is already delivered when
 * the assertions run.
 */
package com.tortevio.edrive.mail;

import android.content.Context;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tortevio.edrive.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jakarta.mail.BodyPart;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendMailTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void orderEmailCarriesTheNifAndTheFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Utils.sendEmail reads these values. The subject is built from the e-mail and the body
        // holds the NIF, as the assertions below show.
        context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit()
                .putString("email", "cliente@mail.pt").putString("nif", "123456789").commit();
        File order = folder.newFile("encomenda.txt");
        // The non-ASCII letter checks that the attachment bytes come back unchanged as UTF-8.
        Files.write(order.toPath(), "2 x pão".getBytes(StandardCharsets.UTF_8));
        // These are the same properties SendMailTask reads, so the task connects to this server
        // and not to the sender's domain. Authentication is disabled, so whatever password the app
        // sends is accepted.
        GreenMail greenMail = new GreenMail(new ServerSetup(Integer.parseInt(System.getProperty("edrive.smtp.port")),
                System.getProperty("edrive.smtp.host"), ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        greenMail.start();
        try {
            // Runnable::run executes doInBackground on the test thread, so no waiting is needed
            // before reading the received messages.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Utils.sendEmail("centro@lojas.example", order.getPath(), context);

            MimeMessage[] messages = greenMail.getReceivedMessages();
            // Exactly one message proves one send per call.
            assertEquals(1, messages.length);
            assertEquals("centro@lojas.example", messages[0].getAllRecipients()[0].toString());
            assertEquals("Encomenda de: cliente@mail.pt", messages[0].getSubject());
            // The body text is part 0 and the file is part 1, the order in which SendMailTask adds
            // them.
            Multipart content = (Multipart) messages[0].getContent();
            assertTrue(content.getBodyPart(0).getContent().toString().contains("NIF: 123456789"));
            BodyPart attachment = content.getBodyPart(1);
            assertEquals("encomenda.txt", attachment.getFileName());
            assertEquals("2 x pão", new String(attachment.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            greenMail.stop();
        }
    }
}
