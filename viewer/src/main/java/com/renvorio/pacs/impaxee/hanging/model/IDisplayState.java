package com.renvorio.pacs.impaxee.hanging.model;

import com.dordarex.base.data.Orientation;

/**
 * The state a display starts in when a plugin is started on it.
 */
public interface IDisplayState {

	Orientation getPreferredOrientation();
}
