/*
 * Asks for a name, an email and the comment text, prefilled from the stored user name and email,
 * and posts them to the server. The positive button shows a progress dialog and URL-encodes the
 * three fields into the query of a GET to Config.postComment plus the post id. The request goes
 * out on a fresh Volley queue. The JSON reply's "status" drives a toast and a second dialog that
 * reports the comment as pending or posted, while a failed request shows an error toast. The post
 * id comes from setId and survives recreation through onSaveInstanceState.
 */
package com.qualavo.wordroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends DialogFragment {
    /**
     * Post the comment belongs to; it is appended straight after Config.postComment in the request
     * URL.
     */
    String id;
    String autofillname;
    /**
     * name, email and content hold the URL-encoded form values once the positive button is
     * pressed.
     */
    String name;
    String autofillemail;
    String email;
    String content;
    /**
     * Created anew for each submission and stopped by whichever listener answers.
     */
    RequestQueue requestQueue;
    private ProgressDialog progressDialog;
    /**
     * Set by the caller before show, because onCreateDialog builds the ProgressDialog from it. A
     * dialog recreated after rotation gets no setters, so it takes its activity and its saved id.
     */
    private Context context;

    public void setId(String id) {
        this.id = id;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (savedInstanceState != null) {
            context = getActivity();
            id = savedInstanceState.getString("id");
        }
        progressDialog = new ProgressDialog(context);

        SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These fallback values are filled in when the user has not saved a name or email.
        autofillname = sharedPrefs.getString("user_name", "Undefined");
        autofillemail = sharedPrefs.getString("user_email", "undefined@example.com");

        View view = getActivity().getLayoutInflater().inflate(R.layout.add_comment_layout, null);
        final EditText nameView = (EditText) view.findViewById(R.id.add_name);
        final EditText emailView = (EditText) view.findViewById(R.id.add_email);
        final EditText contentView = (EditText) view.findViewById(R.id.add_content);


        // When both fields are filled, the second requestFocus wins, so the cursor starts in the
        // content field.
        if (autofillname != null) {
            nameView.setText(autofillname);
            emailView.requestFocus();
        }
        if (autofillemail != null) {
            emailView.setText(autofillemail);
            contentView.requestFocus();
        }

        builder.setTitle(R.string.comment_dialog_title);
        builder.setView(view);

        // An empty listener is enough, because the dialog closes by itself when one of its buttons
        // is pressed.
        builder.setNegativeButton(R.string.add_comment_negative_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButton(R.string.add_comment_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                progressDialog.setMessage(getString(R.string.posting_comment_msg));
                progressDialog.setCancelable(true);
                progressDialog.show();
                nameView.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                name = nameView.getText().toString();
                email = emailView.getText().toString();
                content = contentView.getText().toString();

                // Encoding keeps spaces, & and = in the text from breaking the query: "a b&c"
                // becomes "a+b%26c". UTF-8 is a required charset on every Java platform, so this
                // catch is not reached in practice.
                try {
                    content = URLEncoder.encode(content, "UTF-8");
                    name = URLEncoder.encode(name, "UTF-8");
                    email = URLEncoder.encode(email, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String JSON_URL = Config.postComment + id +
                        "&name=" + name + "&email=" + email + "&content=" + content;

                Log.e("Comment Post", JSON_URL);

                StringRequest stringRequest = new StringRequest(JSON_URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The queue served this one comment; its threads end here.
                                requestQueue.stop();
                                try {
                                    // Only the "status" field is read; a reply that is not JSON or
                                    // that lacks this field just closes the progress dialog.
                                    JSONObject obj = new JSONObject(response);
                                    Log.e("JSON", obj.toString());
                                    String status = obj.getString("status");
                                    progressDialog.dismiss();
                                    Toast.makeText(context, "Comment Status: " +
                                            status.toUpperCase(), Toast.LENGTH_LONG).show();
                                    // Locale.ROOT keeps the comparison with "PENDING" independent
                                    // of the device language, whose upper-casing of the letter i
                                    // may differ.
                                    showMessage(status.toUpperCase(Locale.ROOT));
                                } catch (JSONException e) {
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                Log.e("Error Fetching JSON", "Error: " + error.getMessage());
                                Toast.makeText(context, "Your comment could not be posted", Toast.LENGTH_LONG).show();
                                requestQueue.stop();
                            }
                        });
                requestQueue = Volley.newRequestQueue(getActivity());
                requestQueue.add(stringRequest);
            }
        });
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
    }

    /**
     * Any status other than PENDING is reported as posted. The stored context is used because the
     * form dialog has already closed by the time the response arrives.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (msg.equals("PENDING"))
            builder.setMessage("Your comment is pending for approval");
        else
            builder.setMessage("Your comment is posted");
        builder.setCancelable(true);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }
}
