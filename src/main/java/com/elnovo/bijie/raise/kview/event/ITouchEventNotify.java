/*
 * Registry of ITouchEventResponse listeners, removable by index or all at once, each notified with
 * a GridChart.
 */
package com.elnovo.bijie.raise.kview.event;

import com.elnovo.bijie.raise.kview.view.GridChart;

public interface ITouchEventNotify {
	public void addNotify(ITouchEventResponse notify);
	public void removeNotify(int index);
	public void removeAllNotify(); 
	public void notifyEventAll(GridChart chartView);
}
