// Stand-in for the esafirm image picker library (com.esafirm.imagepicker), which is not served here.
package com.esafirm.imagepicker.features;

/**
 * Whether the picker returns right after the gallery, the camera, both or neither.
 */
public enum ReturnMode {
    NONE,
    ALL,
    CAMERA_ONLY,
    GALLERY_ONLY
}
