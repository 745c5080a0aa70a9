/*
 * Callback that receives the GridChart whose touch event is being passed on to listeners.
 */
package com.elnovo.bijie.raise.kview.event;

import com.elnovo.bijie.raise.kview.view.GridChart;

public interface ITouchEventResponse {
	void notifyEvent(GridChart chartView);
}
