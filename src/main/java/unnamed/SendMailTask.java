/*
 * Sends one HTTP GET in the background and shows the reply as a toast. onPreExecute announces the
 * send, doInBackground reads the response body from the URL in the first parameter, and
 * onPostExecute shows that body or a failure message. Because AsyncTask is used as a raw type,
 * results pass as Object and are cast back to String.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class SendMailTask extends AsyncTask {
	Activity activity;

 public SendMailTask(Activity activity) {
   this.activity = activity;
 }

 protected String sendMail(String... uri) {
  try {
   // Only uri[0] is used. Any IOException, including one from getInputStream for an error HTTP
   // status, makes the result null.
   HttpURLConnection connection = (HttpURLConnection) new URL(uri[0]).openConnection();
   BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
   StringBuilder reply = new StringBuilder();
   // Lines are joined with single newlines and no trailing one, since readLine strips line
   // terminators.
   for (String line; (line = reader.readLine()) != null; )
    reply.append(reply.length() > 0 ? "\n" : "").append(line);
   reader.close();
   return reply.toString();
  } catch (IOException e) {
   return null;
  }
 }

 protected void showResult(String result) {
  super.onPostExecute(result);
  if (result == null) {
  	Toast.makeText(activity, "Failed. check your internet connection.", Toast.LENGTH_LONG).show();
  }else
  	Toast.makeText(activity, result, Toast.LENGTH_LONG).show();

 }

 @Override
 protected Object doInBackground(Object... params) {
 	return sendMail((String[])params);
 }

 @Override
 protected void onPostExecute(Object result) {
 	// A null result shows the connection-failure toast; otherwise the server's reply text is shown
 	// as it is.
 	showResult((String)result);
 }

 @Override
 protected void onPreExecute() {
   Toast.makeText(activity, "Sending mail..", Toast.LENGTH_LONG).show();
   super.onPreExecute();
 }
}
