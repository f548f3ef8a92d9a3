/*
 * Checks that both fields are non-empty after trimming, marks the first empty one with an error
 * and stops there. Otherwise it writes both to the default shared preferences and closes the
 * screen.
 */
package com.qualavo.wordroid;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Takes the user's name and email and keeps them as user_name and user_email, which the comment
 * form is prefilled from. It creates no account anywhere.
 */
public class SigUpActivity extends AppCompatActivity {

    private EditText nameView, emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        nameView = (EditText) findViewById(R.id.signup_name);
        emailView = (EditText) findViewById(R.id.signup_email);
    }

    public void signUp(View view) {
        String name = nameView.getText().toString().trim();
        String email = emailView.getText().toString().trim();
        if (name.isEmpty()) {
            nameView.setError(getString(R.string.field_required_msg));
            return;
        }
        // Only emptiness is checked, so any non-blank text is accepted as the email.
        if (email.isEmpty()) {
            emailView.setError(getString(R.string.field_required_msg));
            return;
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a screen opened next already reads the new values.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("user_name", name)
                .putString("user_email", email)
                .apply();
        finish();
    }
}
