package com.elbelix.themechange.changer.coin;

/**
 * Listener for notifying views in coin module
 * about coin has updated.
 * @see CoinManager#callback
 */
public interface CoinRefreshListener {

	/**
	 * Refresh display of user's coin in view.
	 */
	void refresh();
}
