/*
 * Finished-id filter whose state is stored under the preference key batch_list_finished.
 */
package com.obteria.macyandlarry.business.filter;

/**
 * 批量作业列表的过滤
 */
public class BatchListFilter extends FinishedIdFilter {

    public BatchListFilter() {
        super("batch_list_finished");
    }
}
