/*
 * Stand-in for dcm4che's org.dcm4che3.data.VR (dcm4che is not served by a registry): the DICOM
 * value representations that the viewer names.
 */
package org.dcm4che3.data;

public enum VR {
	IS, LO, PN, UI
}
