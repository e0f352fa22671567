/*
 * Callbacks a gallery view uses to report that an image was tapped.
 */
package hu.fenvebex.debrecen.debreceni_programok.ui.gallery;

public interface GalleryItemInteratcionListener {
    void onGalleryItemClicked(int position);
    void onGalleryItemClicked();

}
