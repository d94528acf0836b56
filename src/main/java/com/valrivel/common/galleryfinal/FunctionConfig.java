/*
 * Immutable settings for one pick, made only through Builder. Only the maximum is passed on:
 * GalleryFinal.open reads mutiSelectMaxSize into the pick Intent.
 */
package com.valrivel.common.galleryfinal;

/**
 * What one pick allows: how many photos at most, and whether editing and cropping are offered.
 */
public class FunctionConfig {
    /**
     * Package-private so GalleryFinal can read it directly when it builds the pick Intent.
     */
    final int mutiSelectMaxSize;
    final boolean enableEdit;
    final boolean enableCrop;

    /**
     * Copies the builder's values, so changing the builder after build() leaves the built config
     * as it was.
     */
    private FunctionConfig(Builder builder) {
        mutiSelectMaxSize = builder.mutiSelectMaxSize;
        enableEdit = builder.enableEdit;
        enableCrop = builder.enableCrop;
    }

    public static class Builder {
        /**
         * Default of 9, the same fallback GalleryFinal and PhotoPickActivity use when no config or
         * extra is given.
         */
        private int mutiSelectMaxSize = 9;
        private boolean enableEdit;
        private boolean enableCrop;

        /**
         * Each setter returns the builder, so calls can be chained before build().
         */
        public Builder setMutiSelectMaxSize(int size) {
            mutiSelectMaxSize = size;
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            enableEdit = enable;
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            enableCrop = enable;
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
