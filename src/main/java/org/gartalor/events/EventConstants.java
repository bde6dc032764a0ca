/*
 * Empty public class in the download events package, with no members.
 */
package org.gartalor.events;

public class EventConstants {
}
