/*
 * Stand-in for dcm4che's org.dcm4che3.net.Device (dcm4che is not served by a registry): a network
 * node with its connections, extensions and the trust and key managers of its TLS connections.
 */
package org.dcm4che3.net;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public class Device {

	private final String deviceName;
	private final List<Connection> connections = new ArrayList<>();
	private final List<DeviceExtension> extensions = new ArrayList<>();
	private TrustManager trustManager;
	private KeyManager keyManager;

	public Device(String deviceName) {
		this.deviceName = deviceName;
	}

	public void addConnection(Connection connection) {
		connections.add(connection);
	}

	public void addDeviceExtension(DeviceExtension extension) {
		extensions.add(extension);
	}

	/**
	 * The first extension of the given type, or null.
	 */
	public <T extends DeviceExtension> T getDeviceExtension(Class<T> type) {
		for (DeviceExtension extension : extensions) {
			if (type.isInstance(extension)) return type.cast(extension);
		}
		return null;
	}

	public TrustManager getTrustManager() {
		return trustManager;
	}

	public void setTrustManager(TrustManager trustManager) {
		this.trustManager = trustManager;
	}

	public KeyManager getKeyManager() {
		return keyManager;
	}

	public void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	@Override
	public String toString() {
		return deviceName + " " + connections;
	}
}
