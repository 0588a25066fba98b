/*
 * Fragment that inflates the ad layout and, unless the license marks the user ad-free, asks the
 * SDK AdView in it for an ad.
 */
package com.evvozo.taoyuanairport.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.evvozo.taoyuanairport.R;
import com.evvozo.taoyuanairport.licensing.AdFreeLicense;

public class AdFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ad, container, false);

		if (!AdFreeLicense.getInstance(getActivity()).isAdFree()) {
			AdView adView = view.findViewById(R.id.adview);
			// A layout without the adview id simply shows nothing instead of failing.
			if (adView != null) {
				adView.loadAd(new AdRequest.Builder().build());
			}
		}
		
		return view;
	}
	
}
