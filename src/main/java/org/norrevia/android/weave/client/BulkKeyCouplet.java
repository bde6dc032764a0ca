package org.norrevia.android.weave.client;

/**
 * Declares an empty class with no fields or methods.
 */
class BulkKeyCouplet {
}
