/*
 * Stand-in for dcm4che's org.dcm4che3.net.DeviceExtension (dcm4che is not served by a registry):
 * the common type of the parts that a device is extended with.
 */
package org.dcm4che3.net;

public abstract class DeviceExtension {
}
