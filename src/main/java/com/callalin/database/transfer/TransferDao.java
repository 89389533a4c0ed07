/*
 * Declares lookups, paged queries, updates and deletes over transfer records; the find methods
 * return a FunctionAction and the query methods a TransferList.
 */
package com.callalin.database.transfer;

import yb.TransferList;

public interface TransferDao {
    FunctionAction findTransfer(String taskKey);

    FunctionAction findTransferByKey(String taskKey);

    FunctionAction findTransfersByIds(int[] transferIds, String uid);

    void deleteTransfers(FunctionAction... transfers);

    /**
     * Offset comes before limit here, while queryTransferPage takes pageSize before offset.
     */
    TransferList queryTransfers(int transferType, String uid, int offset, int limit);

    TransferList queryTransferPage(int transferType, String uid, int pageSize, int offset);

    void updateTransfers(FunctionAction... transfers);
}
