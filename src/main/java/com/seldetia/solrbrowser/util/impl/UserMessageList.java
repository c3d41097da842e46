/*
 * ArrayList of user messages that adds lookup by severity: getMessages copies the matching
 * messages into a new list, and nextMessage gives the index of the next match.
 */
package com.seldetia.solrbrowser.util.impl;

import java.util.ArrayList;

public class UserMessageList<T extends UserMessage> extends ArrayList<T> {
	
	public UserMessageList() {
		super();
	}
	
	public UserMessageList(int initialCapacity) {
		super(initialCapacity);
	}
	
	
	public UserMessageList<T> getMessages(UserMessage.Severity severity) {
		UserMessageList<T> messages = new UserMessageList<T>(this.size());
		
		for (T message : this) {
			if (severity.equals(message.getSeverity())) {
				messages.add(message);
			}
		}
		
		return messages;
	}
	
	/**
	 * Searches from startIndex inclusive; returns -1 for a null severity, for a start at or past
	 * the end, or when nothing matches.
	 */
	public int nextMessage(UserMessage.Severity severity, int startIndex){
		if (severity == null){
			return -1;
		}
		
		if (startIndex >= this.size()){
			return -1;
		}
		
		for (int i = startIndex; i < this.size(); i++) {
			if (severity.equals(this.get(i).getSeverity())) {
				return i;
			}
		}
		
		return -1;
	}
	
}
