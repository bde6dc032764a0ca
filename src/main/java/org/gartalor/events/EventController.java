package org.gartalor.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton controller that dispatches download events to the registered listeners.
 */
public final class EventController {
	/**
	 * Singleton helper class.
	 */
	public static class EventControllerHolder {
		public static final EventController INSTANCE = new EventController();
	}
	
	/**
	 * Return the Singleton instance of the EventController.
	 * @return The Singleton instance of the EventController.
	 */
	public static EventController getInstance(){
        return EventControllerHolder.INSTANCE;
    }

	/**
	 * The list of current event listeners.
	 */
	public List<IDownloadEventsListener> listeners = new ArrayList<IDownloadEventsListener>();
	
	/**
	 * Object constructor.
	 */
	public EventController() {
		
	}
	
	/**
	 * Add a listener to the list of listeners.
	 * @param listener The listener to add to the list.
	 */
	public synchronized void addListener(IDownloadEventsListener listener) {
		// The contains check keeps each listener once, judged by equals, so registering twice
		// never doubles notifications.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Notify all listeners that a download event occured.
	 * @param eventName The name of the event.
	 * @param data The data attached to the event.
	 */
	public synchronized void notifyDownloadEvent(String eventName, Object data) {
		// This holds the same lock as addListener, so new registrations wait until every listener
		// has been called, in registration order.
		for (IDownloadEventsListener listener : listeners) {
			listener.onDownloadEvent(eventName, data);
		}
	}
}
