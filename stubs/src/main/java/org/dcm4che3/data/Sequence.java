/*
 * Stand-in for dcm4che's org.dcm4che3.data.Sequence (dcm4che is not served by a registry): the
 * items of a sequence attribute, in order.
 */
package org.dcm4che3.data;

import java.util.ArrayList;

public class Sequence extends ArrayList<Attributes> {

	private static final long serialVersionUID = 1L;

	Sequence(int initialCapacity) {
		super(initialCapacity);
	}
}
