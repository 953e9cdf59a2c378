/*
 * Collects a feedback text, wraps it in a JSON node whose type comes from the contentType intent
 * extra, and posts it on a background AsyncTask through ServiceHandler. send() checks the text and
 * builds the node on the main thread, then disables the Send button. PostFeedback reports back in
 * onPostExecute: a null result re-enables the button and keeps the text, and any other result
 * thanks the user and closes the screen.
 */
package com.allaria.doss2014.smartshaker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.allaria.doss2014.smartshaker.json.ServiceHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback to the news API as a new node of the "contentType" extra, with the
 * text as its body in the same und/value shape that MessageActivity reads.
 */
public class FeedbackActivity extends Activity {
    private static final String URL_NODE = "http://apps.lightco.example/api/node.json";

    private EditText textMessage;
    private Button btnSend;
    private String contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);

        // A missing extra falls back to a fixed default type, so the posted node always has one.
        contentType = getIntent().getStringExtra("contentType");
        if (contentType == null) {
            contentType = "rainbow7feedback";
        }
        textMessage = findViewById(R.id.feedback_message);
        btnSend = findViewById(R.id.feedback_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.feedback_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void send() {
        // Whitespace is trimmed first, so a message of only spaces counts as empty and is refused
        // with a toast before any JSON or network work.
        String text = textMessage.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject node = new JSONObject();
            node.put("type", contentType);
            node.put("title", getString(R.string.feedback_node_title));
            // Builds body as {"und":[{"value":text}]}, the nested shape the server stores and
            // MessagesTest reads back.
            node.put("body", new JSONObject().put("und",
                    new JSONArray().put(new JSONObject().put("value", text))));
            // Disabled before the task starts so a second tap cannot post the same feedback twice;
            // only a failed call turns it back on.
            btnSend.setEnabled(false);
            new PostFeedback().execute(node.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class PostFeedback extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread because makeServiceCall blocks; params[0] is the serialised
            // node handed over by send().
            return new ServiceHandler().makeServiceCall(URL_NODE, ServiceHandler.POST, params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // ServiceHandler returns null both for a network error and for a non-2xx status, so
            // either one leaves the screen open with the text intact for another try.
            if (result == null) {
                btnSend.setEnabled(true);
                Toast.makeText(FeedbackActivity.this, R.string.feedback_failed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(FeedbackActivity.this, R.string.feedback_thanks, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
