// Stand-in for the Facebook SDK callback manager, written for this project's calls.
package com.facebook;

/**
 * Only used as a field type by the project; it has no members.
 */
public interface CallbackManager {
}
