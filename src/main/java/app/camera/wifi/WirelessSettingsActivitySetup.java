/*
 * Immutable value record holding one wireless settings screen's configuration: title, step, camera
 * identity, previous actions and outputs, and the retrieve, scan, save and response modes. The
 * constructor rejects null for the title, camera type and all five enum arguments. It checks them
 * in a fixed order and throws NullPointerException naming the first missing one. Token, settings,
 * lastActions and lastOutput may be null. The list and map are stored as passed, not copied, so
 * caller changes show through and also change equals and hashCode. equals, hashCode and toString
 * each cover all fourteen fields.
 */
package app.camera.wifi;

import app.camera.add.CameraSettings;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class WirelessSettingsActivitySetup {

  public final String title;
  public final int step;
  public final boolean autoConfig;
  public final String cameraType;
  public final String cameraToken;
  public final CameraSettings cameraSettings;
  public final ArrayList<String> lastActions;
  public final HashMap<String, Object> lastOutput;
  public final boolean obtainSsidFromDevice;
  public final RetrieveType retrieveType;
  public final RetrieveType scanType;
  public final RetrieveType saveType;

  public final SaveResponseAction saveResponseAction;
  public final SaveButtonType executeSaveType;

  /**
   * Parameter names differ from the field names (aStep becomes step, isAutoConfig becomes
   * autoConfig), which is visible in toString's labels.
   */
  public WirelessSettingsActivitySetup(String title, int aStep, boolean isAutoConfig, String aCameraType,
      String aCameraToken, CameraSettings aCameraSettings, ArrayList<String> lastActions,
      HashMap<String, Object> lastOutput, boolean obtainSSIDFromDevice,
      RetrieveType retrieveType, RetrieveType scanType, RetrieveType saveType,
      SaveResponseAction saveResponseAction, SaveButtonType executeSaveType) {
    // The nested checks mean the first null in the order title, aCameraType, retrieveType,
    // scanType, saveType, saveResponseAction, executeSaveType decides the message; a null title
    // together with a null scanType throws "title".
    if (title != null) {
      this.title = title;
      // Primitives need no check and are assigned as soon as the title has passed.
      step = aStep;
      autoConfig = isAutoConfig;
      if (aCameraType != null) {
        cameraType = aCameraType;
        // These four are never checked, so null is accepted for each.
        cameraToken = aCameraToken;
        cameraSettings = aCameraSettings;
        this.lastActions = lastActions;
        this.lastOutput = lastOutput;
        obtainSsidFromDevice = obtainSSIDFromDevice;
        if (retrieveType != null) {
          this.retrieveType = retrieveType;
          if (scanType != null) {
            this.scanType = scanType;
            if (saveType != null) {
              this.saveType = saveType;
              if (saveResponseAction != null) {
                this.saveResponseAction = saveResponseAction;
                if (executeSaveType != null) {
                  this.executeSaveType = executeSaveType;

                  // The only normal exit, reached once every final field has been assigned.
                  return;
                }

                throw new NullPointerException("executeSaveType");
              }

              throw new NullPointerException("saveResponseAction");
            }

            throw new NullPointerException("saveType");
          }

          throw new NullPointerException("scanType");
        }

        throw new NullPointerException("retrieveType");
      }

      throw new NullPointerException("aCameraType");
    }

    throw new NullPointerException("title");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The instanceof test also rejects null; the class is final, so no subclass can break
    // symmetry.
    if (!(o instanceof WirelessSettingsActivitySetup)) {
      return false;
    }
    WirelessSettingsActivitySetup other = (WirelessSettingsActivitySetup) o;
    // Intrinsics.areEqual is Kotlin's null-safe equality: true when both are null or when the
    // first equals the second.
    return Intrinsics.areEqual(title, other.title) && step == other.step
        && autoConfig == other.autoConfig
        && Intrinsics.areEqual(cameraType, other.cameraType)
        && Intrinsics.areEqual(cameraToken, other.cameraToken)
        && Intrinsics.areEqual(cameraSettings, other.cameraSettings)
        && Intrinsics.areEqual(lastActions, other.lastActions)
        && Intrinsics.areEqual(lastOutput, other.lastOutput)
        && obtainSsidFromDevice == other.obtainSsidFromDevice
        && Intrinsics.areEqual(retrieveType, other.retrieveType)
        && Intrinsics.areEqual(scanType, other.scanType)
        && Intrinsics.areEqual(saveType, other.saveType)
        && Intrinsics.areEqual(saveResponseAction, other.saveResponseAction)
        && Intrinsics.areEqual(executeSaveType, other.executeSaveType);
  }

  @Override
  public int hashCode() {
    // Nulls hash to 0 and booleans to 1 or 0, consistent with equals, and overflow simply wraps.
    // For a title "a" (hash 97) with step 2 and autoConfig true, the first steps give 97*31+2 =
    // 3009, then 3009*31+1 = 93280.
    int result = title != null ? title.hashCode() : 0;
    result = result * 31 + step;
    result = result * 31 + (autoConfig ? 1 : 0);
    result = result * 31 + (cameraType != null ? cameraType.hashCode() : 0);
    result = result * 31 + (cameraToken != null ? cameraToken.hashCode() : 0);
    result = result * 31 + (cameraSettings != null ? cameraSettings.hashCode() : 0);
    result = result * 31 + (lastActions != null ? lastActions.hashCode() : 0);
    result = result * 31 + (lastOutput != null ? lastOutput.hashCode() : 0);
    result = result * 31 + (obtainSsidFromDevice ? 1 : 0);
    result = result * 31 + (retrieveType != null ? retrieveType.hashCode() : 0);
    result = result * 31 + (scanType != null ? scanType.hashCode() : 0);
    result = result * 31 + (saveType != null ? saveType.hashCode() : 0);
    result = result * 31 + (saveResponseAction != null ? saveResponseAction.hashCode() : 0);
    result = result * 31 + (executeSaveType != null ? executeSaveType.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The labels use the constructor parameter names, so step prints as "aStep=" and cameraType as
    // "aCameraType=".
    return new StringBuilder("WirelessSettingsActivitySetup(title=").append(title)
        .append(", aStep=").append(step)
        .append(", isAutoConfig=").append(autoConfig)
        .append(", aCameraType=").append(cameraType)
        .append(", aCameraToken=").append(cameraToken)
        .append(", aCameraSettings=").append(cameraSettings)
        .append(", lastActions=").append(lastActions)
        .append(", lastOutput=").append(lastOutput)
        .append(", obtainSSIDFromDevice=").append(obtainSsidFromDevice)
        .append(", retrieveType=").append(retrieveType)
        .append(", scanType=").append(scanType)
        .append(", saveType=").append(saveType)
        .append(", saveResponseAction=").append(saveResponseAction)
        .append(", executeSaveType=").append(executeSaveType)
        .append(")").toString();
  }
}
