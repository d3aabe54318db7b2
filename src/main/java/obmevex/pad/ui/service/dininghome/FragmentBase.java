/*
 * Base fragment that takes its navigation host from the activity in onCreate and reports itself to
 * that host each time it starts.
 */
package obmevex.pad.ui.service.dininghome;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 基础fragment
 * 
 * 1.需要绑定fragmentNavigatorInterface
 * 
 * 
 */
public class FragmentBase extends Fragment {

	protected FragmentNavigatorInterface mFragmentNavigatorInterface =null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any activity that does not implement FragmentNavigatorInterface makes onCreate throw.
		if (!(getActivity() instanceof FragmentNavigatorInterface)) {
			throw new ClassCastException(
					"Hosting Activity must implement BackHandledInterface");
		} else {
			mFragmentNavigatorInterface = (FragmentNavigatorInterface) getActivity();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs on every start, including returning from the back stack, so the host always
		// learns which fragment is current.
		if(mFragmentNavigatorInterface !=null ){
			mFragmentNavigatorInterface.onFragmentNavigated(this);
		}
	}

}
