package mivovik.androidapps.smart.navigation;

import android.os.Bundle;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;

/**
 * The main screen's drawer. Rows 0-5 report their position, "More apps" under them reports 51.
 * Rows are actions, not sections: nothing is selected when the drawer is created, because row 0
 * opens a screen.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * 51 lies outside the list's positions, so the activity can tell "More apps" from a row. Keep
	 * it clear of any position added rows could take.
	 */
	private static final int MORE_APPS = 51;

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private View mHeaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mHeaderView = view.findViewById(R.id.drawer_header);
		// Positions come straight from drawer_rows, so reordering that array changes what each
		// position means to the callbacks.
		ListView mDrawerList = (ListView) view.findViewById(R.id.drawer_list);
		mDrawerList.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.drawer_rows)));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectItem(position);
			}
		});
		view.findViewById(R.id.drawer_more_apps).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectItem(MORE_APPS);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A theme chosen on another screen reaches the drawer when the main screen comes back.
		changeColor();
	}

	/**
	 * Hooks the drawer to the activity's DrawerLayout; the toolbar's navigation button opens it.
	 */
	public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
		// Call setup after the activity's layout holds fragmentId; closeDrawer and isDrawerOpen
		// act on that view.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// syncState is posted so it runs after the layout has settled, and the toggle icon matches
		// the drawer's real state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	public boolean isDrawerOpen() {
		// This is false before setup has run.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		// Needs setup to have run first, or mDrawerLayout is null and this throws.
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * Paints the drawer's header with the theme's toolbar colour.
	 */
	public void changeColor() {
		// mHeaderView exists only after onCreateView, so calling this before then throws.
		mHeaderView.setBackgroundColor(Utils.sActionBarColor);
	}

	private void selectItem(int position) {
		// The drawer closes first; the activity handles the row once it has started closing.
		if (mDrawerLayout != null) {
			closeDrawer();
		}
		// With no callbacks set, a tap only closes the drawer.
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}
}
