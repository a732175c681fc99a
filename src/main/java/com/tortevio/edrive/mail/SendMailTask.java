/*
 * Builds an authenticated STARTTLS SMTP session and sends one message off the main thread. The
 * message holds a text part and then the attached file. The session's authenticator answers with
 * the sender and password taken from the same arguments. Any MessagingException or IOException is
 * only logged, and the task returns null either way, so callers cannot tell whether the message
 * was sent.
 */
package com.tortevio.edrive.mail;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one SMTP message with a file attached. Its arguments, in order: sender, password, list of
 * recipients, subject, body text, path of the file to attach, context. The SMTP server is the
 * sender's mail domain on port 587, unless the system properties edrive.smtp.host and
 * edrive.smtp.port name another.
 */
public class SendMailTask extends AsyncTask<Object, Void, Void> {

    @Override
    protected Void doInBackground(Object... args) {
        // The casts assume the argument order given above. A wrong type throws ClassCastException,
        // which the catch below does not handle.
        final String from = (String) args[0];
        final String password = (String) args[1];
        @SuppressWarnings("unchecked")
        List<String> toList = (List<String>) args[2];

        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("edrive.smtp.host", from.substring(from.indexOf('@') + 1)));
        props.put("mail.smtp.port", System.getProperty("edrive.smtp.port", "587"));
        // With auth set to true, the session asks the authenticator below for credentials when it
        // connects.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(from, password);
            }
        });

        try {
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            // Every address goes into TO. An empty list leaves no recipients, and the send then
            // fails with a MessagingException that is logged below.
            for (String to : toList) {
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
            }
            message.setSubject((String) args[3]);

            // The text is part 0 and the file is part 1. SendMailTest reads the parts in that
            // order.
            MimeBodyPart text = new MimeBodyPart();
            text.setText((String) args[4]);
            MimeBodyPart attachment = new MimeBodyPart();
            // A file that cannot be read ends in one of the two exceptions caught below.
            attachment.attachFile((String) args[5]);
            MimeMultipart multipart = new MimeMultipart();
            multipart.addBodyPart(text);
            multipart.addBodyPart(attachment);
            message.setContent(multipart);

            // Transport.send connects and blocks until the server answers, which is why this runs
            // in doInBackground.
            Transport.send(message);
        } catch (MessagingException | IOException e) {
            Log.e("SendMailTask", "Could not send the order e-mail", e);
        }
        return null;
    }
}
