/*
 * Declares the media-loading contract as the Java form of Kotlin suspend functions: each method
 * takes a Context plus a Continuation and returns Object, the result or a suspension marker.
 */
package com.callalin.data.repository.media;

import android.content.Context;
import android.net.Uri;

import kotlin.coroutines.Continuation;

public interface IMediaRepository {

    /**
    * 加载图片数据
    */
    Object loadImages(Context context, Continuation continuation);

    /**
    * 加载视频数据
    */
    Object loadVideos(Context context, Continuation continuation);

    /**
     * 加载所有媒体文件
     */
    Object loadMediaFiles(Context context, Continuation continuation);

    /**
     * 通过 Uri 创建媒体信息对象
     */
    Object createMediaFileInfoFromUri(Context context, Uri uri, Continuation continuation);
}
