/*
 * Checked exception that carries only a message, with no cause.
 */
package com.evvozo.taoyuanairport.b;

public class AppException extends Exception {
    
	public AppException(String msg) {
		super(msg);
	}
	
}
