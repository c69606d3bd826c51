package com.selsanex.manager;

import android.content.Context;

import com.selsanex.BuildConfig;
import com.selsanex.api.BCApi;
import com.selsanex.api.ClientInfo;
import com.selsanex.utils.LogUtils;

/**
 * Retrieves what the library service says about this version of the
 * application (forced upgrade, start up message).
 */
public class UpdateManager {

	// shared by all instances: the splash screen updates it, the other screens read it
	private static ClientInfo clientInfo;

	public UpdateManager(Context context) {
	}

	/**
	 * Retrieves the client information for this version of the application.
	 */
	public void updateClientInfo() {
		try {
			clientInfo = new BCApi().getClientInfo(BuildConfig.VERSION_NAME);
		} catch (Exception e) {
			LogUtils.d("update client info", e);
		}
	}

	/**
	 * @return the client information last retrieved, {@code null} if none.
	 */
	public ClientInfo getClientInfo() {
		return clientInfo;
	}
}
