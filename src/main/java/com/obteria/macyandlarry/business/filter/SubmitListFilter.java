/*
 * Finished-id filter whose state is stored under the preference key submit_list_finished.
 */
package com.obteria.macyandlarry.business.filter;

/**
 * 同步学习作业列表的过滤
 */
public class SubmitListFilter extends FinishedIdFilter {

    public SubmitListFilter() {
        super("submit_list_finished");
    }
}
