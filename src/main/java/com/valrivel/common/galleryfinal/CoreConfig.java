/*
 * Holds the gallery's fixed setup, assembled through Builder. The context, image loader and theme
 * are required by the Builder's constructor. The function config and the scroll listener are
 * optional and stay null unless set. Fields are package-private and final, so other classes in the
 * same package read them directly, and a built config never changes.
 */
package com.valrivel.common.galleryfinal;

import android.content.Context;
import android.widget.AbsListView;

/**
 * The gallery's setup: the context it starts its screen from, its image loader and theme, the default function
 * config, and the listener for scrolling image lists.
 */
public class CoreConfig {
    final Context context;
    final ImageLoader imageLoader;
    final ThemeConfig themeConfig;
    final FunctionConfig functionConfig;
    final AbsListView.OnScrollListener pauseOnScrollListener;

    private CoreConfig(Builder builder) {
        // Values are copied at build time. Setting a builder field afterwards affects only configs
        // built later.
        context = builder.context;
        imageLoader = builder.imageLoader;
        themeConfig = builder.themeConfig;
        functionConfig = builder.functionConfig;
        pauseOnScrollListener = builder.pauseOnScrollListener;
    }

    public static class Builder {
        private final Context context;
        private final ImageLoader imageLoader;
        private final ThemeConfig themeConfig;
        private FunctionConfig functionConfig;
        private AbsListView.OnScrollListener pauseOnScrollListener;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context;
            this.imageLoader = imageLoader;
            this.themeConfig = themeConfig;
        }

        public Builder setFunctionConfig(FunctionConfig config) {
            functionConfig = config;
            // Returns the same builder so that calls can be chained before build().
            return this;
        }

        public Builder setPauseOnScrollListener(AbsListView.OnScrollListener listener) {
            pauseOnScrollListener = listener;
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(this);
        }
    }
}
