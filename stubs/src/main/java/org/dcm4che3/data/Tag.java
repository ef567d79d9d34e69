/*
 * Stand-in for dcm4che's org.dcm4che3.data.Tag (dcm4che is not served by a registry): the DICOM
 * tags that the viewer uses, as (group << 16 | element).
 */
package org.dcm4che3.data;

public class Tag {
	public static final int SOPClassUID = 0x00080016;
	public static final int SOPInstanceUID = 0x00080018;
	public static final int PatientName = 0x00100010;
	public static final int PatientID = 0x00100020;
	public static final int StudyInstanceUID = 0x0020000D;
}
