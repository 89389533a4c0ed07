package com.callalin.entity.request;

/**
 * 分页请求. The paging base for list requests: which page, counted from 1, and how many items
 * per page.
 */
public class PagingApiRequest extends ApiRequest {

    // 页码
    private int pageIndex;

    // 每页条数
    private int pageSize;

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
