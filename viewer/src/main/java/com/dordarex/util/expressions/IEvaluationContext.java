package com.dordarex.util.expressions;

/**
 * Interface which has to be implemented by contexts which are used in
 * expressions, for example the measurement context.
 */
public interface IEvaluationContext {
  /** means window center */
  String WINDOW_CENTER = "WINDOW_CENTER";
  /** means window width */
  String WINDOW_WIDTH = "WINDOW_WIDTH";
  /** means maximum grey value */
  String WINDOW_NUK_MAX = "WINDOW_NUK_MAX";
  /** means minimum grey value */
  String WINDOW_NUK_MIN = "WINDOW_NUK_MIN";
  /** means the current zoom factor */
  String ZOOM_FACTOR = "ZOOM_FACTOR";
  /** means the current study */
  String IS_CURRENT_STUDY = "CURRENT_STUDY";
  /** means the patient age */
  String PATIENT_AGE = "PATIENT_AGE";
  
  String MPI_ID = "MPI_ID";
  /** means the type of the display set */
  String DISPLAY_SET_TYPE = "DISPLAY_SET_TYPE";
  
  String MAMMO_CAD_FINDINGS = "MAMMO_CAD_FINDINGS";
  /**
   * Keys are matched by their string value, not their field name, and several values differ from
   * their names. Renaming a field is harmless, but editing a string changes the key.
   */
  String MAMMO_CAD_VENDOR = "MAMMO_VENDOR";
  String MAMMO_CAD_ALGORITHM = "MAMMO_ALGORITHM";
  String MAMMO_CAD_CONTENT_DATE = "MAMMO_CONTENT_DATE";
  
  String TRUE_SIZE_ZOOM_FACTOR = "TRUE_SIZE_ZOOM_FACTOR";
  
  String RETAKES = "RETAKES";
  
  /**
   * The _4D suffix appears only in these field names; the key strings leave it out.
   */
  String CURRENT_POSITION_IN_TIME_RUN_4D = "CURRENT_POSITION_IN_TIME_RUN";
  String CURRENT_RUN_4D = "CURRENT_RUN";
  
  String MPR_SERIES_DATETIME = "MPR_SERIES_DATETIME";

  IEvaluableData getData();  

  IEvaluablePrivateData getVisual();
}
