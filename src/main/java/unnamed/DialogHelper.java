/*
 * Static helpers that build and show the app's dialogs (hints, rating prompt, password recovery
 * mail, lock type choice, usage-access and uninstall notices), plus checks for usage-stats
 * permission and network state and creation of the private storage folders. Each dialog wires its
 * buttons to a small static nested listener class that captures only what it needs: the dialog, an
 * editor or the activity. Several listeners write flags through a SharedPreferences Editor and
 * commit them. The rating listeners also read counters from the same preferences to decide whether
 * to stop asking.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import calculator.applock.ApplockSettingActivity;
import calculator.applock.ListApplicationActivity;

import com.applock.tools.hide.photo.video.gallerylock.R;
import com.calculator.gallery.CalculatorActivity;
import com.calculator.gallery.ResetActivity;

import java.io.File;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DialogHelper {

	public static void showHintDialog(final Activity activity)
	{
		// Reuses the forgot-password hint layout but hides the toggle and its label, leaving a
		// read-only hint with a single button that dismisses it.
		final Dialog dialog=new Dialog(activity,R.style.CustomDialogTheme);
		View view=activity.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.toggleButton1).setVisibility(View.GONE);
		view.findViewById(R.id.textView2).setVisibility(View.GONE);
		view.findViewById(R.id.button1).setOnClickListener(new DismissListener(dialog));
		dialog.show();
	}
	
	public static void showForgotHintDialog(final Activity activity,final Editor editor)
	{
		final Dialog dialog=new Dialog(activity,R.style.CustomDialogTheme);
		View view=activity.getLayoutInflater().inflate(R.layout.hint_forgetpwd_dialog, null);
		dialog.setContentView(view);
		// The toggle is read only when button1 is pressed; tapping textView2 flips it too, so the
		// label works as part of the control.
		final ToggleButton toggleButton=(ToggleButton) view.findViewById(R.id.toggleButton1);
		view.findViewById(R.id.button1).setOnClickListener(new HintDialogListener(toggleButton, editor, dialog));
		view.findViewById(R.id.textView2).setOnClickListener(new ToggleListener(toggleButton));
		dialog.show();
	}
	
	public static void showRateDialog(final Activity activity,final SharedPreferences preferences) {
		final Editor editor=preferences.edit();
		AlertDialog.Builder builder=null;
		// From Lollipop on, the Material light alert theme is applied; older releases use the
		// default dialog theme. The other AlertDialog builders here follow the same rule.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			builder=new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		else
			builder=new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.rate_dialog_title));
		builder.setMessage(activity.getResources().getString(R.string.rate_dialog_message));
		// Yes and No both update rate counters through their listeners; the neutral button only
		// dismisses and leaves preferences untouched.
		builder.setPositiveButton("Yes", new RateYesListener(preferences,editor,activity));
		builder.setNegativeButton(activity.getString(R.string.rate_dialog_no),new RateNoListener(preferences,editor));
		builder.setNeutralButton(activity.getString(R.string.rate_dialog_cancel),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public static void showSetPasswordDialog(final Activity activity,final String email,final String password) {
		View content=activity.getLayoutInflater().inflate(R.layout.set_pwd_dialog, null);
		final Dialog dialog=new Dialog(activity,R.style.CustomDialogTheme);
		// Shows the recipient address so the user can see where the recovery mail will go before
		// pressing send.
		final TextView textView=(TextView) content.findViewById(R.id.tvmailid);
		textView.setVisibility(View.VISIBLE);
		textView.setText(email);
		content.findViewById(R.id.button1).setOnClickListener(new SendEmailListener(activity,email,password,dialog));
		content.findViewById(R.id.button2).setOnClickListener(new ResetCloseListener(dialog));
		dialog.setContentView(content);
		// Not cancelable, so back presses and outside taps do nothing; only send (when online) or
		// close dismisses it, and close also finishes ResetActivity.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	public static void showLockTypeDialog(final ApplockSettingActivity activity) {
		// An item's position is the which value that LockTypeListener switches on: 0 is Passcode
		// and 1 is Pattern, so reordering the items changes what each choice does.
		final CharSequence[] items = {"Passcode", "Pattern"};

	    AlertDialog.Builder builder = null;
	    
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    	builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
	    else
	    	builder = new AlertDialog.Builder(activity);
	    builder.setTitle("Select Lock Type");
	    builder.setItems(items, new LockTypeListener(activity));
	    builder.show();
	}
	
	@TargetApi(19)
	public static boolean hasUsageStatsPermission(Context context) {
		// Below Lollipop, the permission is reported as granted without asking AppOpsManager.
		if(android.os.Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
			return true;
	    AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
	    // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so
	    // MODE_DEFAULT or MODE_IGNORED are reported as missing permission.
	    int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
	            android.os.Process.myUid(), context.getPackageName());
	    return (mode == AppOpsManager.MODE_ALLOWED);

	}
	
	public static void showPermissionDialog(final Activity activity) {	
		final Dialog dialog=new Dialog(activity,R.style.CustomDialogTheme);
		View view=activity.getLayoutInflater().inflate(R.layout.permission_applock_dialog, null);
		dialog.setContentView(view);
		view.findViewById(R.id.button1).setOnClickListener(new PermissionDialogListener(dialog));
		// Any exception from show is swallowed, so a failure leaves no dialog and reports nothing
		// to the caller.
		try
		{
			dialog.show();
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static void showUninstallWarning(final Activity activity,final Editor editor) {
		
		AlertDialog.Builder builder=null;
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
			builder=new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
		else
			builder=new AlertDialog.Builder(activity);
		builder.setTitle("Welcome! Read carefully.");
		builder.setIcon(R.drawable.warning_icon);
		builder.setMessage(activity.getResources().getString(R.string.hint_uninstall));
		// The only button stores addCount as 2; with cancel turned off, it is the only way to
		// close the warning.
		builder.setNeutralButton("Ok Got it",new AddCountListener(editor));
		builder.setCancelable(false);
		try
		{
			builder.create().show();
		}
		catch(Exception e)
		{
			// If the warning cannot be shown, this falls back to starting CalculatorActivity in a
			// new task with clear-top and showing a toast; any failure there is swallowed too.
			try {
				Intent intent=new Intent(activity,CalculatorActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				Toast.makeText(activity, "Unexpected Exit occured", Toast.LENGTH_LONG).show();
			} catch (Exception e2) {
				
			}
		}
	}
	
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);	
		// From Lollipop on, every network is checked; earlier releases use the older
		// getAllNetworkInfo array. Either way, one CONNECTED network is enough for true, whether
		// or not it is the default.
		if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			for(Network network :connectivityManager.getAllNetworks())
			{
				NetworkInfo info = connectivityManager.getNetworkInfo(network);
				if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
					return true;
				}
			}
		}
		else 
		{
			if (connectivityManager != null) {

				NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}

				}

			}
		}
		return false;
	}
	
	public static void createLockerFolders(Activity activity) {
		// Creates Pictures, Videos and Files under one folder in the app's internal files
		// directory; mkdirs also creates the parent folder, and existing folders are left as they
		// are.
		File file=new File(activity.getFilesDir()+"/locker1762/Pictures");
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		file=new File(activity.getFilesDir()+"/locker1762/Videos");
		if(!file.exists())
		{
			file.mkdirs();
		}
		
		file=new File(activity.getFilesDir()+"/locker1762/Files");
		if(!file.exists())
		{
			file.mkdirs();
		}
	}
	
	/**
	 * The first No resets rateCount to 0 and sets noCount to 1; a later No finds noCount above 0
	 * and sets neverRate instead. Example: noCount 0 gives rateCount 0 and noCount 1, and the next
	 * No with noCount 1 gives neverRate true.
	 */
	static class RateNoListener implements DialogInterface.OnClickListener
	{
		private final SharedPreferences prefs;
		private final Editor editor;
		RateNoListener(final SharedPreferences prefs,final Editor editor)
		{
			this.prefs=prefs;
			this.editor=editor;
		}
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			if(prefs.getInt("noCount", 0)>0)
				editor.putBoolean("neverRate", true);
			else
			{
				editor.putInt("rateCount", 0);
				editor.putInt("noCount", 1);
				
			}
			// Both branches are written in one synchronous commit after the dialog is dismissed.
			editor.commit();
		}
		
	}

	/**
	 * Mirrors RateNoListener using yesCount: the first Yes stores rateCount 2 and yesCount 1, and
	 * any later Yes sets neverRate. Both paths commit and then open the store page for this app's
	 * package.
	 */
	static class RateYesListener implements DialogInterface.OnClickListener
	{
		private final SharedPreferences prefs;
		private final Editor editor;
		private final Activity activity;
		RateYesListener(final SharedPreferences prefs,final Editor editor,final Activity activity)
		{
			this.prefs=prefs;
			this.editor=editor;
			this.activity=activity;
		}
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			if(prefs.getInt("yesCount", 0)>0)
				editor.putBoolean("neverRate", true);
			else
			{
				editor.putInt("rateCount", 2);
				editor.putInt("yesCount", 1);
				
			}
			editor.commit();
			activity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+activity.getPackageName())));

		}
		
	}
	
	/**
	 * Sets addCount to the fixed value 2 whenever the uninstall warning is acknowledged; the value
	 * is not incremented.
	 */
	static class AddCountListener implements DialogInterface.OnClickListener
	{
		private final Editor editor;
		AddCountListener(final Editor editor)
		{
			this.editor=editor;
		}
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			dialogInterface.dismiss();
			editor.putInt("addCount", 2);
			editor.commit();
		}
		
	}
	
	static class PermissionDialogListener implements View.OnClickListener
	{
		private final Dialog dialog;
		PermissionDialogListener(final Dialog dialog)
		{
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			// After dismissing, opens usage access settings through the static
			// ListApplicationActivity.instance rather than through the dialog's own activity.
			ListApplicationActivity.instance.openUsageAccessSettings();
		}
		
	}
	
	static class DismissListener implements View.OnClickListener
	{
		private final Dialog dialog;
		DismissListener(final Dialog dialog)
		{
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
		
	}
	
	static class ToggleListener implements View.OnClickListener
	{
		private final ToggleButton toggleButton;
		ToggleListener(final ToggleButton toggleButton)
		{
			this.toggleButton=toggleButton;
		}
		@Override
		public void onClick(View v) {
			toggleButton.setChecked(!toggleButton.isChecked());
		}
		
	}
	
	static class HintDialogListener implements View.OnClickListener
	{
		private final ToggleButton toggleButton;
		private final Editor editor;
		private final Dialog dialog;
		HintDialogListener(final ToggleButton toggleButton,final Editor editor,final Dialog dialog)
		{
			this.toggleButton=toggleButton;
			this.editor=editor;
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
				// forgetHintNew is only ever set to true here, while showHinttNew is cleared on
				// every press, so the hint counts as shown whether or not the box was checked.
				if(toggleButton.isChecked())
					editor.putBoolean("forgetHintNew", true);
				editor.putBoolean("showHinttNew", false);
				editor.commit();
				dialog.dismiss();
		}
		
	}
	
	static class ResetCloseListener implements View.OnClickListener
	{
		private final Dialog dialog;
		ResetCloseListener(final Dialog dialog)
		{
			this.dialog=dialog;
		}
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			try
			{
				// Closing also finishes ResetActivity when a live static instance exists; any
				// exception is ignored, and the dialog has already been dismissed by then.
				if(ResetActivity.instance!=null && !ResetActivity.instance.isDestroyed())
				{
							ResetActivity.instance.finish();
				}
			}
			catch(Exception e)
			{
				
			}
			
		}
		
	}
	
	static class SendEmailListener implements View.OnClickListener
	{

		private final String email;
		private final Activity activity;
		private final Dialog dialog;
		private final String password;
		public SendEmailListener(Activity activity, String email,String password, Dialog dialog) {
			this.email=email;
			this.activity=activity;
			this.dialog=dialog;
			this.password=password;
		}
		@Override
		public void onClick(View v) {
			// Checks connectivity before starting SendMailTask; when offline, the dialog stays
			// open with a toast so the user can try again.
			if(isNetworkConnected(activity))
			{
				// The email and password are URL-encoded into the query string; the base address
				// comes from the mail.server system property, with a built-in default.
				new SendMailTask(activity).execute(new String[]{System.getProperty("mail.server", "https://mail.example")+"/index.php?email="+Uri.encode(email)+"&password="+Uri.encode(password)});
				dialog.dismiss();
			}
			else
			{
				Toast.makeText(activity, "Please connect to internet", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	static class LockTypeListener implements DialogInterface.OnClickListener
	{

		private final ApplockSettingActivity activity;
		LockTypeListener(final ApplockSettingActivity activity)
		{
			this.activity=activity;
		}
		@Override
		public void onClick(DialogInterface dialogInterface, int which) {
			// Passcode setup starts only while a pattern is enabled, and pattern setup only while
			// one is not; otherwise a toast says that type is already set. Any other position does
			// nothing.
			switch (which) {
            case 0:
                if ( activity.isPatternEnabled()) {
					activity.launchPasscodeSetup();
				} else {
					ToastHelper.showToast(activity, "Passcode Already set");
				}
                break;
            case 1:
                if (!activity.isPatternEnabled()) {
					activity.launchPatternSetup();
				} else {
					ToastHelper.showToast(activity, "Pattern Already set");
				}
                break;
            default:
                break;
			}
		}
		
	}
	
}
