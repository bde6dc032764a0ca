package org.gartalor.controllers;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.gartalor.model.items.DownloadItem;
import org.gartalor.ui.components.CustomWebView;

/**
 * Global controller of the application. Singleton.
 */

public final class Controller {

	public SharedPreferences preferences;
	
	/**
	 * These stay null until assigned, so callers must check before use.
	 */
	public List<String> searchHistory = null;
	public List<String> bookmarkUrls = null;
		
	public List<CustomWebView> webViews;
	
	public List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	
	/**
	 * The holder is initialized on the first getInstance call, so the JVM creates the instance
	 * lazily and only once.
	 */
	public static final class ControllerHolder{
        public static final Controller INSTANCE = new Controller();
    }
	
	/**
	 * Return the Singleton instance of the Controller.
	 * @return The Singleton instance of the Controller.
	 */
	public static Controller getInstance(){
        return ControllerHolder.INSTANCE;
    }
	
	public Controller() { 
	}
}
