/*
 * Static helpers shared across the app: a connectivity check, the email and NIF checks used by the
 * settings form, background downloads that refresh the stored stores, terms and FAQ text, and
 * calls that report a store visit or mail an order. The downloads run as AsyncTasks that read from
 * URLs built on FILES_URL, and the terms and FAQ tasks broadcast an action once their text is
 * saved. notifyStore and sendEmail read the email and NIF that SettingsActivity stores in
 * DrivePrefs.
 */
package com.tortevio.edrive.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.tortevio.edrive.mail.SendMailTask;
import com.tortevio.edrive.models.Faq;
import com.tortevio.edrive.models.Store;
import com.tortevio.edrive.models.Terms;
import com.tortevio.edrive.service.DriveRestClient;
import com.tortevio.edrive.service.DriveUtils;
import com.tortevio.edrive.service.ResponseHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.validator.routines.EmailValidator;

import retrofit2.Response;

public class Utils {

    // The system property edrive.files.url points the downloads at another files server.
    private static String FILES_URL = System.getProperty("edrive.files.url", "https://files.example");
    /**
     * Built once, when the class is loaded, from FILES_URL, so the system property must be set
     * before Utils is first used.
     */
    private static String STORES_URL = FILES_URL + "/s/stores/lojas_jumbo.csv?dl=1";
    private static String TERMS_URL = FILES_URL + "/s/terms/terms.txt?dl=1";
    private static String FAQ_URL = FILES_URL + "/s/faq/fap.txt?dl=1";


    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        if (activeNetwork != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean validateEmail(String email) {
        EmailValidator emailValidator = EmailValidator.getInstance();

        // The check covers address syntax only; EmailValidator returns false for null.
        return emailValidator.isValid(email);
    }

    public static boolean validateNIF(String nif){
        // Only the length is checked: "123456789" and "abcdefghi" both pass. nif must not be null.
        if (nif.length() != 9) {
            Log.e("tamanho diferente 9", "");
            return false;
        } else {
            return true;
        }
    }

    public static void updateStoresInfo(){
        new DownloadStores().execute(STORES_URL);
    }

    public static void updateTermsInfo(Context context){
        // The context goes to the task so it can broadcast once the text is saved.
        new DownloadTerms().execute(context);
    }

    public static void updateFaqInfo(Context context){
        new DownloadFaq().execute(context);
    }

    public static void broadcastFaq(Context context){
        Intent intent = new Intent();
        intent.setAction("com.tortevio.drive.FAQ");
        context.sendBroadcast(intent);
    }

    public static void broadcastTerms(Context context){
        Intent intent = new Intent();
        intent.setAction("com.tortevio.drive.TERMS");
        context.sendBroadcast(intent);
    }

    private static class DownloadStores extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // If the connection cannot be opened, deleteAll is never reached and the stored stores
            // stay as they were.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(STORES_URL).openStream()))) {

                // Stores are cleared only after the stream opens, so an IOException during reading
                // leaves only the lines saved before it.
                Store.deleteAll(Store.class);

                String line = "";
                while ((line = reader.readLine()) != null) {
                    // A line needs five comma-separated fields: name, latitude, longitude, email
                    // and radius. For example, "Loja A,38.7,-9.1,x,500" gives a store with a
                    // radius of 500.0.
                    String[] data = line.split(",");
                    Log.e("Line: ", line);

                    Store store;
                    // Reuses the store returned for this name, so a later line with the same first
                    // field updates that object instead of creating another.
                    if ((store = Store.getStoreByName(data[0])) == null){
                        store = new Store();
                    }

                    try {
                        store.setName(data[0]);
                        store.setLatitude(Double.parseDouble(data[1]));
                        store.setLongitude(Double.parseDouble(data[2]));
                        store.setEmail(data[3]);
                        store.setRadius(Double.parseDouble(data[4]));
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // A blank, header or malformed line is skipped.
                        continue;
                    }

                    // Only lines whose five fields were all read without an exception get this
                    // far.
                    store.save();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // The result is a fixed string, and onPostExecute does nothing with it, so callers get
            // no completion signal.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private static class DownloadFaq extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... context) {
            Context ctx = context[0];

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(FAQ_URL).openStream()))) {

                Faq faq;
                // One Faq row holds the text: the first row listed is reused, and a new one is
                // created only when none exist.
                if (Faq.listAll(Faq.class).size() == 0){
                    faq = new Faq();
                } else {
                    faq = Faq.listAll(Faq.class).get(0);
                }

                String text = "";
                String line = "";
                while ((line = reader.readLine()) != null) {
                    // Every line, the last included, gets a newline: a file with lines "a" and "b"
                    // becomes "a\nb\n".
                    text += line + "\n";
                }

                faq.setText(text);
                faq.save();

                // Sent only after a successful save; on an IOException nothing is saved or
                // broadcast.
                Utils.broadcastFaq(ctx);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "Executed";
        }
    }

    private static class DownloadTerms extends AsyncTask<Context, Void, String> {

        @Override
        protected String doInBackground(Context... context) {
            Context ctx = context[0];

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(TERMS_URL).openStream()))) {

                Terms terms;
                // Follows the same single-row rule as the FAQ: the first stored Terms is
                // overwritten, or one is created.
                if (Terms.listAll(Terms.class).size() == 0){
                    terms = new Terms();
                } else {
                    terms = Terms.listAll(Terms.class).get(0);
                }

                String text = "";
                String line = "";
                while ((line = reader.readLine()) != null) {
                    text += line + "\n";
                }

                terms.setText(text);
                terms.save();

                Utils.broadcastTerms(ctx);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return "Executed";
        }
    }

    public static void notifyStore(final Context context, String storeName, long storeId){
        SharedPreferences drivePrefs = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
        // A value that was never saved is sent as an empty string rather than null.
        String email = drivePrefs.getString("email", "");
        String nif = drivePrefs.getString("nif", "");

        // Every callback marks the visit confirmed, turns the feature off and clears the sending
        // flag. Only handleSuccess records a confirmed success and skips the failure broadcast.
        DriveRestClient.getInstance(context).notifyStore(context, email, nif, storeName, storeId, new ResponseHandler<Void>() {
            @Override
            public void handleSuccess(Response<Void> response) {
                DriveUtils.setConfirmed(context, true);
                DriveUtils.setConfirmedSuccess(context, true);
                DriveUtils.setTurnedOn(context, false);
                DriveUtils.broadcastConfirmed(context);
                DriveUtils.setSendingEmail(context, false);
            }

            @Override
            public void handleInSuccess(Response<Void> response) {
                // Treated exactly like handleFailure: the visit counts as confirmed but not
                // successful.
                DriveUtils.setConfirmed(context, true);
                DriveUtils.setConfirmedSuccess(context, false);
                DriveUtils.setTurnedOn(context, false);
                DriveUtils.broadcastConfirmed(context);
                DriveUtils.broadcastConfirmedFail(context);
                DriveUtils.setSendingEmail(context, false);
            }

            @Override
            public void handleFailure() {
                DriveUtils.setConfirmed(context, true);
                DriveUtils.setConfirmedSuccess(context, false);
                DriveUtils.setTurnedOn(context, false);
                DriveUtils.broadcastConfirmed(context);
                DriveUtils.broadcastConfirmedFail(context);
                DriveUtils.setSendingEmail(context, false);
            }
        });
    }

    public static void sendEmail(String recipientEmail, String attachmentFile, Context context){

        SharedPreferences drivePrefs = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
        // The null defaults end up in the text: with nothing saved, the subject reads "Encomenda
        // de: null".
        String email = drivePrefs.getString("email", null);
        String nif = drivePrefs.getString("nif", null);

        // A one-element list holding the single recipient.
        List<String> toEmailList = Arrays.asList(recipientEmail);
        String emailSubject = "Encomenda de: " + email;
        String emailBody = "Encomenda do cliente: " + email + "\n NIF: " + nif;
        // SendMailTask receives the sender account and its credential, the recipients, subject,
        // body, attachment path and context, in that order.
        new SendMailTask().execute("orders@mail.example", "YOUR_MAIL_PASSWORD",
                toEmailList, emailSubject, emailBody, attachmentFile, context);

    }
}
