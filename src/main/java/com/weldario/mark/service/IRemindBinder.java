/*
 * Declares reminder operations: login, reminder checks, notifications by time and data id, and
 * cleanup.
 */
package com.weldario.mark.service;

public interface IRemindBinder {
	
	void userLogin(String username, String password);
	
	void setCheckRemind();
	
	void debug(String content);
	
	void showNotification(long remindTime, String dataId);
	
	void cleanNotification();
	
	void removePeriodicEventHandler();

}
