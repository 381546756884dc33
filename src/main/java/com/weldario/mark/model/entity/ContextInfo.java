/*
 * Lazily creates one shared ContextInfo on the first getInstance call and returns that same
 * instance afterwards.
 */
package com.weldario.mark.model.entity;

public class ContextInfo {

	private static ContextInfo _cp = null;

	private ContextInfo() {
	}

	public static ContextInfo getInstance() {
		if (_cp == null) {
			_cp = new ContextInfo();
		}
		return _cp;
	}

}
