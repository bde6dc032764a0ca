/*
 * Callback that receives each download event's name and attached data.
 */
package org.gartalor.events;

public interface IDownloadEventsListener {
	
	public void onDownloadEvent(String eventName, Object data);
	
}
