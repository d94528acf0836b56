package com.valrivel.common.galleryfinal;

/**
 * The image loader the gallery is configured with (GlideImageLoader). The pick goes through the system's camera and
 * picture picker, which show their own images.
 */
public interface ImageLoader {
}
