/*
 * Carries a name, an integer priority, an integer type and a URL, each filled separately through
 * its setter; a field left unset stays null or zero.
 */
package com.tallalix.moodlockscreen.settings;

/**
 * One downloaded magazine's place in the subscription order: its name, priority (the
 * subscription code), type and zip URL.
 */
public final class SubscribeSortItem {
	private String name;
	private int priority;
	private int type;
	private String url;

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPriority(int priority) {
		this.priority = priority;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setUrl(String url) {
		this.url = url;
	}
}
