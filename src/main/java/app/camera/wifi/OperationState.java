/*
 * Enumerates four operation phases: none, retrieving, scanning and saving.
 */
package app.camera.wifi;

public enum OperationState {
  NONE, RETRIEVING, SCANNING, SAVING
}
