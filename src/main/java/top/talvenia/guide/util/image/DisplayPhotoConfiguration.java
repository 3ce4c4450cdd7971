/*
 * Holds a bound and a rotate flag, set once through Builder, that PhotoLoaderEngine uses when it
 * decodes a photo.
 */
package top.talvenia.guide.util.image;

public class DisplayPhotoConfiguration {
    /**
     * The 5000 default is always overwritten by the constructor, so a Builder without setBound
     * yields a bound of 0.
     */
    private int bound = 5000;
    private boolean isToRotate = false;

    public DisplayPhotoConfiguration(Builder builder) {
        this.bound = builder.bound;
        this.isToRotate = builder.isToRotate;
    }

    public int getBound() {
        return bound;
    }

    public boolean isToRotate() {
        return isToRotate;
    }


    public static class Builder {
        private int bound;
        private boolean isToRotate;

        public Builder setBound(int bound) {
            this.bound = bound;
            return this;
        }

        public Builder rotate()
        {
            this.isToRotate = true;
            return this;
        }

        public DisplayPhotoConfiguration build() {
            return new DisplayPhotoConfiguration(this);
        }
    }

}
