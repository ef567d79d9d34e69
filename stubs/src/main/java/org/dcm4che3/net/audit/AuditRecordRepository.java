/*
 * Stand-in for dcm4che's org.dcm4che3.net.audit.AuditRecordRepository (dcm4che is not served by a
 * registry): marks a device as the audit record repository and names the connections it receives
 * audit messages on.
 */
package org.dcm4che3.net.audit;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DeviceExtension;

public class AuditRecordRepository extends DeviceExtension {

	private final List<Connection> connections = new ArrayList<>();

	public void addConnection(Connection connection) {
		connections.add(connection);
	}

	public List<Connection> getConnections() {
		return connections;
	}
}
