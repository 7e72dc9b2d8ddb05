/*
 * Declares the main screen's tab indicator, pager and title view for ActivityMainBinding.
 * topRelativeLayout and txtTitle are accepted but not stored, and txtTitle is a different slot (5)
 * from titleText (3).
 */
package app.databinding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevik.authentication.MainActivity;

/**
 * Base of the main screen binding. viewModel is written by the subclass's setMain and read when
 * binding titleText.
 */
public abstract class MainBinding extends ViewDataBinding {
	public final TabLayout indicator;
	public final ViewPager pager;
	public final TextView titleText;
	public MainActivity.MainViewModel viewModel;

	public abstract void setMain(MainActivity.MainViewModel main);

	public MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
					   TabLayout indicator, ViewPager pager, TextView titleText, RelativeLayout topRelativeLayout, TextView txtTitle) {
		super(_bindingComponent, _root, _localFieldCount);
		this.indicator = indicator;
		this.pager = pager;
		this.titleText = titleText;
	}
}
