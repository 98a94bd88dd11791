/*
 * Receives the position of a clicked photo.
 */
package zendaza.miamor.images;

public interface PhotoClickListener {

    void onPhotoClick(int position);
}
