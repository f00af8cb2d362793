// Stand-in for the IM demo UI's contacts cache: the stand-in IM service has no address book to load.
package com.yuntongxun.ecdemo.core;

public class ContactsCache {
	private static final ContactsCache instance = new ContactsCache();

	public static ContactsCache getInstance() {
		return instance;
	}

	public void load() {
	}
}
