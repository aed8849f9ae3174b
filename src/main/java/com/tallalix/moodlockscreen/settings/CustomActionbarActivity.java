/*
 * Base activity that hides the action bar's home icon and title and puts an inflated custom view
 * in their place. The custom view holds a title text and an option button. Both views share one
 * click listener created in onCreate, and onTitleClick and onOptionClick are empty hooks for
 * subclasses.
 */
package com.tallalix.moodlockscreen.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallalix.moodlockscreen.R;

public class CustomActionbarActivity extends Activity {
	protected TextView titleView;
	protected Button optionButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar returns null when the theme has no action bar, so this activity relies on a
		// theme that provides one.
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customView = inflater.inflate(R.layout.custom_actionbar_view, null);

		titleView = (TextView) customView.findViewById(R.id.title);
		optionButton = (Button) customView.findViewById(R.id.option);
		// MATCH_PARENT on both axes makes the custom view fill the whole bar.
		getActionBar().setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		
		View.OnClickListener l = new com.tallalix.moodlockscreen.settings.CustomActionbarClickListener(this, (byte) 0);
		titleView.setOnClickListener(l);
		optionButton.setOnClickListener(l);
	}

    /**
     * Dispatches by view id: the title goes to onTitleClick, the option button to onOptionClick,
     * and any other id is ignored.
     */
    private class CustomActionbarClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title:
				onTitleClick();
				break;
			case R.id.option:
				onOptionClick();
				break;
			default:
				break;
			}
		}
    }

    /**
     * Empty here; a subclass overrides them to act on the taps.
     */
    protected void onTitleClick() {
    }

    protected void onOptionClick() {
    }
}
