package com.renvorio.pacs.impaxee.hanging;

/**
 * Mutually exclusive save flag values: exactly one of 0, 1 or 2 applies.
 */
public interface HangingSaveFlags {

	/**
	 * Save flag value to indicate that unsaved data can be saved automatically without asking the user for permission. 
	 */
	int SAVE_SILENT = 0;
	
	/**
	 * Save flag value to indicate that the user must be asked if he wants to save unsaved data automatically.
	 */
	int SAVE_ASK= 1;
	
	/**
	 * Save flag value to indicate that the viewer must not try auto-save.
	 */
	int SAVE_NEVER = 2;
}
