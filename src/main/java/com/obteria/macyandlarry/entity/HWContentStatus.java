/*
 * Reply wrapper; hw_msgs holds one status record per homework.
 */
package com.obteria.macyandlarry.entity;

import java.util.List;

/**
 * 作业提交情况的查询结果：每条作业(按 message_id)最新的提交人数、批改状态和平均用时。
 */
public class HWContentStatus {
    public List<HWContent> hw_msgs;
}
