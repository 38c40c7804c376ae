/*
 * Task states in rows, one TaskItemInfo per task.
 */
package com.ixdatia.browser.bean;

import java.util.List;

public class TaskListResp extends Base {
    public List<TaskItemInfo> rows;
}
