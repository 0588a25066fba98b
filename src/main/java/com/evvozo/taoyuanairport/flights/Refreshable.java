/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.evvozo.taoyuanairport.flights;

public interface Refreshable {
}
