package com.callalin.entity;

import com.callalin.entity.request.ApiRequest;

/**
 * 通知后端同步信息, the body of updateSync. It sends only the common ApiRequest fields, since no
 * caller sets any other.
 */
public class UpdateSyncRequest extends ApiRequest {
}
