package com.bratetix.iddzb.config;

import java.io.Serializable;

/**
 * The camera settings of a show that App keeps in its preferences (saveCameraConfigInfoToPrefrence
 * / getCameraConfigInfoFromPrefrence) as Gson JSON. No screen sets or reads a setting yet, so it
 * holds none; a stored value round-trips as an empty object.
 */
public class CameraConfig implements Serializable {
}
