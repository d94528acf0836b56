/*
 * Base for presenters that hold a data source of type D and a view of type V, both fixed at
 * construction.
 */
package com.obteria.macyandlarry.business.base;

/**
 * 页面的 presenter：从数据源(D)取数据，交给页面(V)显示。
 */
public abstract class BasePresenter<D, V> {
    protected final D dataSource;
    protected final V view;

    public BasePresenter(D dataSource, V view) {
        this.dataSource = dataSource;
        this.view = view;
    }
}
