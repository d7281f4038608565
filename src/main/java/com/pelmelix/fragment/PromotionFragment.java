/*
 * Shows one promotion from PromotionRequestHandler's results, picked by the "promo" argument index
 * or index 0, with its icon, title and one message. The checkbox and the download button report to
 * the handler through preventPromotion, keyed by the promotion's package. The checkbox passes its
 * state, and download passes true before opening the store page. Cancel and download both finish
 * the host activity. The fragment registers itself as the handler's listener but reads the results
 * list directly.
 */
package com.pelmelix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmelix.Analytics;
import com.pelmelix.listener.PromotionsListener;
import com.pelmelix.m2catalystutilities.R;
import com.pelmelix.utility.PromotionRequestHandler;
import com.pelmelix.utility.ScaleLayoutContent;
import com.pelmelix.utility.ScreenDimensionsUtil;
import com.pelmelix.utility.imageloader.ImageLoader;
import com.pelmelix.vo.PromotionVO;

import java.util.ArrayList;

public class PromotionFragment extends Fragment implements PromotionsListener {
	private PromotionRequestHandler promoHandler;
	private PromotionVO promo;

	/**
	 * Store URI prefix tried first; the package name is appended to it.
	 */
	private String downloadGooglePlayUrl = "market://details?id=";
	/**
	 * Web prefix used when no app handles the market URI.
	 */
	private String downloadUrl = "https://play.google.com/store/apps/details?id=";
	private String messageText;

	private boolean isChecked;


	public PromotionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.promotion_layout, container, false);

		ScaleLayoutContent.scaleContents(view,
				ScreenDimensionsUtil.getScreenDimensions(getActivity()),
				new Point(720, 1280));

		promoHandler = PromotionRequestHandler.getInstance(getActivity(), this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		promo = new PromotionVO();

		Bundle args = getArguments();
		if (args != null) {
			// The handler's results must already hold the chosen index when the view is created;
			// get throws otherwise.
			promo = promoHandler.results.get(args.getInt("promo", 0));
		} else {
			promo = promoHandler.results.get(0);
		}

		ImageView appIcon = view.findViewById(R.id.app_icon);

		ImageLoader imageLoader = new ImageLoader(getActivity());

		imageLoader.DisplayImage(promo.iconLink, appIcon);


		// Hide the title when it is empty
		TextView titleText = view.findViewById(R.id.title);
		if (promo.title.equalsIgnoreCase("")) {
			titleText.setVisibility(View.GONE);
		} else {
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(promo.title);
		}

		// With more than one message, alternate between the first two on each showing
		TextView messageTextView = view.findViewById(R.id.message_one);
		// The "show_first_message" flag lives in default preferences, is shared by every
		// promotion, and defaults to true. The first showing uses message 0 and stores false; the
		// next uses message 1 and stores true. Messages past the second are never shown, and at
		// least one message is required.
		if (promo.messages.size() > 1) {
			SharedPreferences.Editor editor = prefs.edit();
			if (prefs.getBoolean("show_first_message", true)) {
				messageTextView.setText(promo.messages
						.get(0));
				messageText = promo.messages.get(0);
				editor.putBoolean("show_first_message", false);
			} else {
				messageTextView.setText(promo.messages
						.get(1));
				messageText = promo.messages.get(1);
				editor.putBoolean("show_first_message", true);
			}
			editor.apply();
		} else {
			messageTextView.setText(promo.messages
					.get(0));
			messageText = promo.messages.get(0);
		}

		// Reset to unchecked each time the view is created. Each click passes the new state, so
		// unchecking sends false for the same package.
		final CheckBox checkBox = view.findViewById(R.id.toggle_button);
		checkBox.setChecked(false);
		isChecked = false;
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				isChecked = checkBox.isChecked();
				promoHandler.preventPromotion(checkBox.isChecked(), promo.pkg);
			}
		});

		// Cancel - close the promotion screen
		RelativeLayout cancelRegion = view.findViewById(R.id.negative);
		cancelRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				Activity activity = getActivity();
				// getActivity is null once the fragment is detached, so a late click does nothing.
				if (activity != null) {
					activity.finish();
				}
			}
		});

		// Download - open google play and close promotion screen
		RelativeLayout downloadRegion = view.findViewById(R.id.positive);
		downloadRegion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// Marks the package before opening the store, whether or not the app is then
				// installed.
				promoHandler.preventPromotion(true, promo.pkg);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(downloadGooglePlayUrl + promo.pkg));
					startActivity(intent);
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(downloadUrl + promo.pkg));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					Analytics.MyAnalyticEvent.getInstance(getActivity()).pushCrashlytics(e, null);
				}

				Activity activity = getActivity();
				if (activity != null) {
					activity.finish();
				}
			}
		});

		return view;
	}

	/**
	 * Left empty; the view uses the handler's results as they are when it is created.
	 */
	@Override
	public void promotionsRetrieved(ArrayList<PromotionVO> results) {
	}
}
