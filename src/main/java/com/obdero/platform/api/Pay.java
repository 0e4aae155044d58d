/*
 * A module handling Pay calls gets each one in onBuy as a Request.
 */
package com.obdero.platform.api;

public interface Pay {
	void onBuy(Request req);
}
