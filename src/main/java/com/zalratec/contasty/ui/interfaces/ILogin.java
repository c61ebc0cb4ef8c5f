/*
 * Marker interface with no members, so implementing it requires no methods.
 */
package com.zalratec.contasty.ui.interfaces;

public interface ILogin {

}
