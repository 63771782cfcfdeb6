/*
 * Picks a population range with two seek bars and returns it as "min,max", stored in a GridSize
 * whose columns hold the minimum and whose rows hold the maximum. Bar progress from 0 to 17000
 * maps to population through progress^(log2 10)/10^7, and populationToProgress inverts that, so
 * the bars move logarithmically. Each bar's ProgressListener updates its value, pushes the other
 * bar when the two would cross, and refreshes the labels. A value of 0 shows as an empty label and
 * is skipped by the crossing checks.
 */
package com.jalmezo.towngamehelper.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.TGHApplication;
import com.jalmezo.towngamehelper.types.GridSize;

public final class PopulationDialog extends OkCancelDialog {
	
	/**
	 * Top of both bars. At this position the maximum bar stores 0 instead of about 11.3 million.
	 */
	private final int maxProgress = 17000;
	private final boolean minAllowed = true;
	private final boolean maxAllowed = false;
	
	private TextView minValueView;
	private TextView maxValueView;
	private GridSize range = new GridSize(); 

	public PopulationDialog() {
		super();
	}
	
	public PopulationDialog(final OkCancelDialog.ResultCallback rc, String previous) {
		super("", rc);
		range = GridSize.parse(previous);
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		TGHApplication.trackAppView(R.string.screen_dialog_filter_population);
		final View dialogPrefCondition = inflater.inflate(R.layout.dialog_pref_condition_population, null);

		final SeekBar minBar = (SeekBar) dialogPrefCondition.findViewById(R.id.seekPopulationMin);
		final SeekBar maxBar = (SeekBar) dialogPrefCondition.findViewById(R.id.seekPopulationMax);

		// A zero value leaves its bar untouched.
		if (range.columns != 0) {
			minBar.setProgress(populationToProgress(range.columns));
		}

		if (range.rows != 0) {
			maxBar.setProgress(populationToProgress(range.rows));
		}

		minValueView = (TextView) dialogPrefCondition.findViewById(R.id.textViewMinValue);
		maxValueView = (TextView) dialogPrefCondition.findViewById(R.id.textViewMaxValue);
		
		// The listeners are attached after the initial setProgress calls, so those calls don't
		// rewrite range.
		minBar.setOnSeekBarChangeListener(new ProgressListener(minAllowed, maxBar));
		maxBar.setOnSeekBarChangeListener(new ProgressListener(maxAllowed, minBar));

		minBar.setMax(maxProgress);
		maxBar.setMax(maxProgress);
		
		updateLabels();
		
		return dialogPrefCondition;
	}
	
	private final static int populationToProgress(int v) { // inverse of the progress-to-population mapping
		// The long cast keeps 10^7 * v from overflowing int for v above 214. For v = 925 the
		// result is about 1000.
		return (int) Math.pow(10000000 * (long) v, Math.log(2) / Math.log(10));
	}
	
	private void updateLabels() {
		if (minValueView != null && maxValueView != null) {
			if (range.columns != 0) {
				minValueView.setText(String.valueOf(range.columns));
			} else {
				minValueView.setText("");
			}
			if (range.rows != 0) {
				maxValueView.setText(String.valueOf(range.rows));
			} else {
				maxValueView.setText("");
			}
		}
	}

	@Override
	public final String getValue() {
		return String.valueOf(range.columns) + "," + String.valueOf(range.rows);
	}
	
	private final class ProgressListener implements SeekBar.OnSeekBarChangeListener {
		private final boolean isMin;
		
		// the other bar, moved along when the two values would cross
		private final SeekBar otherBar;
		
		public ProgressListener(boolean isMin, SeekBar otherBar) {
			this.isMin = isMin;
			this.otherBar = otherBar;
		}
		
		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {				
			if (isMin) {
				// Example: progress 1000 gives 1000^3.32/10^7, about 925.
				range.columns = (int) (Math.pow(progress, Math.log(10)/Math.log(2))/10000000);
				
				// keep the maximum at least as large as the minimum
				if (range.columns != 0 && range.rows != 0) {
					if (range.rows < range.columns) {
						range.rows = range.columns;					
						// setProgress on the other bar fires that bar's listener, which recomputes
						// its own value from the new progress.
						otherBar.setProgress(populationToProgress(range.rows));
					}
				}
			} else {
				// A fully moved maximum bar stores 0, which the label then shows as empty.
				if (progress == maxProgress) {
					range.rows = 0;
				} else {
					range.rows = (int) (Math.pow(progress, Math.log(10)/Math.log(2))/10000000);
				}
				
				// keep the minimum at most as large as the maximum
				if (range.columns != 0 && range.rows != 0) {
					if (range.rows < range.columns) {
						range.columns = range.rows;					
						otherBar.setProgress(populationToProgress(range.columns));
					}
				}
			}
			updateLabels();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
		
	}	

}
