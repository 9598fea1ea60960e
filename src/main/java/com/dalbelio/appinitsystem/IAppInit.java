/*
 * An app start hook: onAppCreate, plus a prefix for document paths.
 */
package com.dalbelio.appinitsystem;

public interface IAppInit {
	void onAppCreate();
	String getDocumentPathPrefix();
}
