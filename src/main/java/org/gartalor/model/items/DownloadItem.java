package org.gartalor.model.items;

/**
 * A download that Controller keeps in its list. No caller reads a member of it.
 */
public class DownloadItem {
}
