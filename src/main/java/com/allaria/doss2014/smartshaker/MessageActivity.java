package com.allaria.doss2014.smartshaker;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allaria.doss2014.smartshaker.json.ServiceHandler;
import com.allaria.doss2014.smartshaker.myutils.Message;
import com.allaria.doss2014.smartshaker.myutils.MessageAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the list in two chained background steps: getUrls reads an index of node URIs, then
 * GetList fetches each URI and builds one Message per URI. A WebView beside the list shows a
 * separate page.
 */
public class MessageActivity extends ListActivity {
	//following strings must match the ones given to the API in order for the app to parse the JSON correctly
	public static final String TAG_TITLE = "title";
	public static final String TAG_HTML = "html";
	private static final String TAG_BODY = "body";
	private static final String TAG_UND = "und";
	private static final String TAG_VALUE = "value";
	private static final String TAG_ICON = "field_icon";
	/**
	 * Default index query, replaced in onCreate when the intent carries a "contentType" extra.
	 * Both forms request page 0 with pagesize 30, so at most 30 entries are listed.
	 */
	private String urlMessage = "http://apps.lightco.example/api/node.json?parameters[type]=mysmartnews&page=0&pagesize=30";

	private static final String TAG_URI = "uri";
	private static final String TAG_SUBTITLE = "field_subtitle";
	private static final String TAG_DATE = "revision_timestamp";

	private ArrayList<String> urls;
	private ArrayList<Message> messages;

	private Button btnClose;

	public static String PARAM_URL = "paramURL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requesting a window without the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_messages);

		// Without a title extra, the title from the layout stays.
		String customTitle = getIntent().getStringExtra(MessageActivity.TAG_TITLE);
		//set the title for the screen to what was given to us in our intent extra
		if (customTitle != null) {
			TextView txtTitle = findViewById(R.id.txtTitle);
			txtTitle.setText(customTitle);
		}
		String customContentType = getIntent().getStringExtra("contentType");
		if (customContentType != null) {
			urlMessage = "http://apps.lightco.example/api/node.json?page=0&pagesize=30&parameters[type]=" + customContentType;
		}
		// Must exist before getUrls starts, because its doInBackground appends to this list.
		urls = new ArrayList<String>();
		btnClose = findViewById(R.id.btnClose);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		//call our AsyncTask to execute grabbing the JSON from the URL, and parse it after getting it
		new getUrls().execute();


		String loadURL = "https://www.lightco.example/pages/app-rainbow7-messages";
		String paramUrl = getIntent().getStringExtra(MessageActivity.PARAM_URL);
		// A missing or empty extra keeps the default page.
		if (paramUrl != null && !paramUrl.isEmpty()) {
			loadURL = paramUrl;
		}
		WebView webView = findViewById(R.id.webView);
		if (webView != null) {
			webView.loadUrl(loadURL);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

					// Looked up on every callback; the null check lets layouts without a progress
					// bar work.
					ProgressBar progressBar = findViewById(R.id.progressBar);

					if (progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);

					ProgressBar progressBar = findViewById(R.id.progressBar);
					if (progressBar != null) {
						progressBar.setVisibility(View.GONE);
					}
				}
			});

		}


	}


	/**
	 * Overrides the ListView to send intent onItemClick to go to the next screen and transfer data accordingly
	 *
	 * @param l        the ListView
	 * @param v        the View
	 * @param position the position of the selected item
	 * @param id       the id of the selected item
	 */

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes messages in the order GetList added them, which is the order the
		// adapter shows.
		Intent intent = new Intent(this, URLActivity.class);

		//send all the html stored in the position of the array of the message in our arrayList
		intent.putExtra(TAG_HTML, messages.get(position).getHtmlString());
		intent.putExtra(TAG_TITLE, messages.get(position).getTitle());
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and leaves the screen only when there is
		// none.
		WebView webView = findViewById(R.id.webView);
		if (webView != null && webView.canGoBack() == true) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}


	/**
	 * This class 'GetList' is run from onPostExecute() in the getUrls class
	 * Goes through json objects and stores the data in the objects of class type Message
	 * Then it makes a new ArrayList of the message objects so we can display all the objects in a list view
	 * finally the MessageAdapter is set as the list adapter to display the objects
	 */

	private class GetList extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			// A new list on every run. A URI whose fetch returns null, or whose JSON lacks a
			// field, is skipped, so the list can be shorter than params or empty.
			messages = new ArrayList<Message>();

			//go through all existing urls that were sent in the Strings object, first line in onPostExecute will explain further
			for (int i = 0; i < params.length; i++) {
				ServiceHandler sh = new ServiceHandler();
				String jsonStr = sh.makeServiceCall(params[i], ServiceHandler.GET);
				if (jsonStr == null) {
					Log.e("ServiceHandler", "Couldn't get any data from the url");
					continue;
				}
				try {
					Message message = new Message();

					//get all available data from JSON object
					JSONObject jObj = new JSONObject(jsonStr);
					String title = jObj.getString(MessageActivity.TAG_TITLE);

					// Each field value sits at field.und[0].value. A missing key or empty array
					// throws JSONException and drops only this message.
					String subtitle = jObj.getJSONObject(MessageActivity.TAG_SUBTITLE)
							.getJSONArray(MessageActivity.TAG_UND).getJSONObject(0).getString(MessageActivity.TAG_VALUE);
					String imageUrl = jObj.getJSONObject(MessageActivity.TAG_ICON)
							.getJSONArray(MessageActivity.TAG_UND).getJSONObject(0).getString(MessageActivity.TAG_VALUE);
					int messageDate = jObj.getInt(MessageActivity.TAG_DATE);
					String htmlString = jObj.getJSONObject(MessageActivity.TAG_BODY)
							.getJSONArray(MessageActivity.TAG_UND).getJSONObject(0).getString(MessageActivity.TAG_VALUE);
					message.setTitle(title);
					message.setSubtitle(subtitle);
					message.setImageUrl(imageUrl);
					// The timestamp is in seconds. The cast to long before multiplying avoids int
					// overflow: 1500000000 * 1000 = 1500000000000 ms, which is too large for an
					// int.
					Date date = new Date((long) messageDate * 1000);
					// Formats in the device's default time zone, so the shown day can differ
					// between devices.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
					String formattedDate = sdf.format(date);
					message.setDate(formattedDate);
					// Escaped quotes (backslash, quote) become plain quotes.
					htmlString = htmlString.replace("\\\"", "\"");
					// The pattern is a regex for CR followed by LF, so only CRLF pairs are removed
					// and a lone LF stays.
					htmlString = htmlString.replaceAll("\\r\\n", "");
					message.setHtmlString(htmlString);

					messages.add(message);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread after every fetch has finished, so the adapter is set once with
		 * the complete list.
		 */
		@Override
		protected void onPostExecute(Void result) {

			//instantiate our adapter class with the updated ArrayList<Message> messages
			MessageAdapter myMessageAdapter = new MessageAdapter(MessageActivity.this, messages);

			//finally add our ListView with the customized ArrayAdapter
			setListAdapter(myMessageAdapter);
		}
	}

	/**
	 * This class 'getUrls' will go through all the JSON data and grab all the URL's from each object
	 * Will run first from onCreate and onPostExecute will call class GetList which will fill in all the data
	 */
	private class getUrls extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			ServiceHandler sh = new ServiceHandler();
			// On a null response nothing is added. A JSON error mid-array keeps the URIs read
			// before it.
			String jsonStr = sh.makeServiceCall(urlMessage, ServiceHandler.GET);
			if (jsonStr != null) {
				try {
					//grab all the data and get the corrresponding "uri" inside each object and add it to the array we created on onCreate
					JSONArray jsonObjUrls = new JSONArray(jsonStr);
					for (int i = 0; i < jsonObjUrls.length(); i++) {
						JSONObject jObj = jsonObjUrls.getJSONObject(i);
						String messageURI = jObj.getString(MessageActivity.TAG_URI);
						urls.add(messageURI);
					}

				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty urls list gives an empty array, and GetList then shows an empty list.
			String[] finalUrls = new String[urls.size()];
			finalUrls = urls.toArray(finalUrls);
			// Started here so the second task sees every URI collected by the first.
			new GetList().execute(finalUrls);

		}
	}
}
