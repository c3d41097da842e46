package com.seldetia.solrbrowser.newauth.control.authenticate.impl.authorizor;

enum ViewCheckMethod 
{
	/**
	 * Only the literal content "NULL" is treated specially; every other content goes to the
	 * type-specific checks.
	 */
	ANYMATCH // multiple strings separated by pipe: 'com.seldetia.solrBrowser.newAuth.backend.viewAction.node.jsf|com.seldetia.solrBrowser.newAuth.backend.viewAction.auth.jsf'
}
