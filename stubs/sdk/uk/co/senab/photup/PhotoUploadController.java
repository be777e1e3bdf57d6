/*
 * Stand-in for photup's PhotoUploadController. LSBApplication only declares a field of this
 * type and never uses it, so it has no members.
 */
package uk.co.senab.photup;

public class PhotoUploadController {
}
