/*
 * Hosts the music section. onCreateView logs a "section/open/Music" analytics event, inflates
 * fragment_music, and makes the root focusable in touch mode and focused. The view is kept in a
 * static field shared by all instances. onDestroy asks Utils to remove the fragment in
 * container_music.
 */
package com.garrorio.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;

public class MusicFragment extends GarrorioBaseFragment {

      public static View rootView;

	public static MusicFragment newInstance() {
        MusicFragment fragment = new MusicFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public MusicFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {

			//google analytics for category
			Utils.publishGoogleAnalyticsEvent("section", "open", "Music");

			rootView = inflater.inflate(R.layout.fragment_music, container,
					false);
		
			rootView.setFocusableInTouchMode(true);
			rootView.requestFocus();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	}

	@Override
	public void onDestroyView() {
		// The field is cleared only when it still holds this fragment's view, so an older instance
		// cannot null a newer one's view.
		if (rootView != null && rootView == getView()) {
			rootView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {

		Utils.removeFragment(R.id.container_music);
		super.onDestroy();
	}

	

}
