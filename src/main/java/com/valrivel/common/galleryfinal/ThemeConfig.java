package com.valrivel.common.galleryfinal;

/**
 * The look of the gallery screens; null (the only value the app passes) means the system's.
 */
public class ThemeConfig {
}
