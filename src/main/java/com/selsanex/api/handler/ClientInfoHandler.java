/*
 * Collects client settings (server time, forced-upgrade flag and start-up message) from matching
 * elements at any depth. They go into one ClientInfo created with the handler, so a reused handler
 * keeps writing into the same object.
 */
package com.selsanex.api.handler;

import com.selsanex.api.ClientInfo;
import com.selsanex.utils.LogUtils;

import org.xml.sax.SAXException;

public class ClientInfoHandler extends BaseContentHandler {

	private ClientInfo clientInfo;

	public ClientInfoHandler() {
		clientInfo = new ClientInfo();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		if ("CurrentServerTime".equals(localName)) {
			try {
				// Non-numeric text is logged and leaves the server time unchanged.
				long time = Long.parseLong(contentBuilder.toString());
				clientInfo.setCurrentServerTime(time);
			} catch (Exception e) {
				LogUtils.d("parsing current server time", e);
			}
		} else if ("ForceUpgrade".equals(localName)) {
			try {
				boolean forseUpgrade = Boolean.parseBoolean(contentBuilder.toString());
				clientInfo.setForceUpgrade(forseUpgrade);
			} catch (Exception e) {
				LogUtils.d("parsing forse upgrade", e);
			}
		} else if ("StartUpMessage".equals(localName)) {
			clientInfo.setStartUpMessage(contentBuilder.toString());
		}
	}

	public ClientInfo getClientInfo() {
		return clientInfo;
	}
}
