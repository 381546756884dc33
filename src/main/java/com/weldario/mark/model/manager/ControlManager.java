/*
 * Lazily created singleton whose methods return fixed results: init, reRegisterRemind and
 * registerWakeup return TRUE, and checkVersion returns null. None of them reads its input.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.VersionInfo;

public class ControlManager {

	private static ControlManager _cm = null;

	public static ControlManager getInstance() {
		if (_cm == null) {
			_cm = new ControlManager();
		}
		return _cm;
	}

	public Boolean init(){
		return Boolean.TRUE;
	}
	public VersionInfo checkVersion(){
		return null;
	}
	public Boolean reRegisterRemind(){
		return Boolean.TRUE;
	}
	
	public Boolean registerWakeup(DataInfo d){
		return Boolean.TRUE;
	}
	
	  
}
