package com.valrivel.common.galleryfinal.loader;

import com.valrivel.common.galleryfinal.ImageLoader;

/**
 * The gallery's image loader backed by Glide.
 */
public class GlideImageLoader implements ImageLoader {
}
