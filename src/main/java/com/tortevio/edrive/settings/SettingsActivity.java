/*
 * Shows a settings form with an email field and a NIF field, prefilled from the private DrivePrefs
 * preferences. initialize wires the toolbar save action and the per-field listeners once the views
 * are bound. saveSettings validates both values through Utils and, only when both pass, writes
 * them back under the keys "email" and "nif" and closes the screen. Those same keys are read by
 * Utils.notifyStore and Utils.sendEmail.
 */
package com.tortevio.edrive.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import com.tortevio.edrive.R;
import com.tortevio.edrive.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 *  Class that deals with the form on the settings screen
 */
@EActivity(R.layout.activity_settings)
public class SettingsActivity extends AppCompatActivity {

    /**
     * These views are looked up by id and assigned in SettingsActivity_.onViewChanged, so they
     * stay null until a layout has been set.
     */
    @ViewById
    Toolbar toolbar;
    @ViewById
    EditText emailEditText;
    @ViewById
    EditText nifEditText;
    @ViewById
    TextInputLayout input_layout_nif;
    @ViewById
    TextInputLayout input_layout_email;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
    }

    /**
     * Called from SettingsActivity_.onViewChanged right after the fields are assigned, so every
     * view used here is non-null.
     */
    @AfterViews
    void initialize(){
        this.toolbar.setTitle(R.string.action_settings);
        this.toolbar.inflateMenu(R.menu.menu_settings);
        this.toolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Only the save item does anything, but true is returned for any item, so
                        // every click is reported as handled.
                        switch (item.getItemId()) {
                            case R.id.action_save:
                                saveSettings();
                                break;
                        }

                        return true;
                    }
                });

        // Typing in a field clears the error left by a failed save, so an old message does not
        // stay under corrected text.
        this.emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input_layout_email.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.nifEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                input_layout_nif.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SharedPreferences drivePrefs = getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
        // A key that was never saved comes back as null.
        String email = drivePrefs.getString("email", null);
        String nif = drivePrefs.getString("nif", null);

        // If either key exists, both fields are filled; TextView shows a null text as empty.
        if (email != null || nif != null){
            this.emailEditText.setText(email);
            this.nifEditText.setText(nif);
        }

    }

    // Method to save the new or edit user infor preferences
    void saveSettings(){

        Log.e("Save", "Save");

        // Email is checked first, so with both fields invalid only the email error shows; the NIF
        // error appears on the next save.
        if (Utils.validateEmail(this.emailEditText.getText().toString())) {

            // validateNIF only checks for nine characters: "123456789" passes and "12345678"
            // fails.
            if (Utils.validateNIF(this.nifEditText.getText().toString())) {
                SharedPreferences drivePrefs = getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = drivePrefs.edit();
                editor.putString("email", this.emailEditText.getText().toString());
                editor.putString("nif", this.nifEditText.getText().toString());
                // apply writes in the background and reports no result; finish then closes the
                // screen at once.
                editor.apply();

                finish();
            } else {
                input_layout_nif.setErrorEnabled(true);
                input_layout_nif.setError("Número de contribuinte inválido");
            }

        } else {
            input_layout_email.setErrorEnabled(true);
            input_layout_email.setError("Email inválido");
        }

    }
}
