/*
 * A thin AppCompatActivity subclass that gives getSupportActionBar another name; it returns null
 * when the theme provides no action bar.
 */
package unnamed;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * An activity with an action bar (its theme must give one), for the screens that show a back
 * arrow and menu items in it.
 */
public class BaseActivity extends AppCompatActivity {

	public ActionBar getActionBarCompat() {
		return getSupportActionBar();
	}
}
