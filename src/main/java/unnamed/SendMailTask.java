package unnamed;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

class SendMailTask extends AsyncTask {
	Activity activity;

 public SendMailTask(Activity activity) {
   this.activity = activity;
 }

 protected String sendMail(String... uri) {
  throw new UnsupportedOperationException();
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
 	showResult((String)result);
 }

 @Override
 protected void onPreExecute() {
   Toast.makeText(activity, "Sending mail..", Toast.LENGTH_LONG).show();
   super.onPreExecute();
 }
}
