package com.elnovo.bijie.market.ui;

import android.app.Activity;
import android.content.Context;

import com.elnovo.bijie.market.model.MarketModel;

/**
 * Follows the device's rotation while the detail page of one product is visible.
 */
public class ScreenSwitchUtils {

	private final Context context;
	private final MarketModel marketModel;
	private Activity activity;

	private ScreenSwitchUtils(Context context, MarketModel marketModel) {
		this.context = context;
		this.marketModel = marketModel;
	}

	public static ScreenSwitchUtils init(Context context, MarketModel marketModel) {
		return new ScreenSwitchUtils(context, marketModel);
	}

	public void start(Activity activity) {
		this.activity = activity;
	}

	public void stop() {
		activity = null;
	}
}
