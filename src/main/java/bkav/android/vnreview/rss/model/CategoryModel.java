/*
 * Holds a category's link together with its RSS address, set in the constructor and later readable
 * or replaceable through the accessors.
 */
package bkav.android.vnreview.rss.model;

public class CategoryModel {
    /**
     * Both fields are public, so callers can also change them without the setters.
     */
    public String categoryLink;
    public String categoryRss;

    public CategoryModel(String categoryLink, String categoryRss) {
        this.categoryLink = categoryLink;
        this.categoryRss = categoryRss;
    }

    public String getCategoryLink() {
        return categoryLink;
    }

    public void setCategoryLink(String categoryLink) {
        this.categoryLink = categoryLink;
    }

    public String getCategoryRss() {
        return categoryRss;
    }

    public void setCategoryRss(String categoryRss) {
        this.categoryRss = categoryRss;
    }

}
