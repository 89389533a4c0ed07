/*
 * A mutable, serializable record for one directory, holding its names, ids, timestamps, cover,
 * lock and password fields, cloud-sync flag, parent link and child counts.
 */
package com.callalin.provider.domain

import java.io.Serializable

data class DirectoryInfo @JvmOverloads constructor(
    var directoryName: String = "",

    var id: String = "",

    var createdDate: String = "",
    var updatedDate: String = "",

    var coverUrl: String? = null,

    var dirId: String = "",

    var fileCount: Int = 0,

    var isLocked: Boolean = false,

    var state: Int = 1,

    var dirPassword: String? = null,

    var directoryType: String? = null,

    var uid: String? = null,
    
    // 标记是否同步到云端
    var isSyncToCloud: Boolean = false,
    // 云端封面文件ID
    var coverFileId: String? = null,
    
    // 父目录ID
    var parentDirId: String? = null,
    
    // 目录模式
    var mode: String? = null,
    
    // 子目录数量
    var subAlbumCount: Int = 0,

    // 是否包含子目录
    var hasSubdirectories: Boolean = false,
    
    var remoteOnlyCount: Int = 0
) : Serializable
