/*
 * Builds a single-choice AlertDialog with three actions and no confirm button. The caller puts the
 * current choice in the arguments under "position", and item 0 is checked when the key is absent.
 * A tap hands the index straight to the hosting activity and dismisses the dialog, so that
 * activity must implement OptionListener, or the cast throws ClassCastException.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.applock.tools.hide.photo.video.gallerylock.R;

/**
 * Lets the user pick the face-down action. The argument "position" is the checked item; the
 * tapped item goes to the activity, which implements OptionListener.
 */
public class RadioDialogFragment extends DialogFragment {

	public interface OptionListener {
		void onOptionSelected(int position);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The index passed to onOptionSelected is the option's place in this array, so reordering
		// it changes what each stored number means.
		CharSequence[] options = { getString(R.string.action_close_app),
				getString(R.string.action_another_app),
				getString(R.string.action_website) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setTitle("Face Down Action");
		// getArguments must have been set before the dialog is shown.
		builder.setSingleChoiceItems(options,
				getArguments().getInt("position", 0),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((OptionListener) getActivity()).onOptionSelected(which);
						dialog.dismiss();
					}
				});
		return builder.create();
	}
}
