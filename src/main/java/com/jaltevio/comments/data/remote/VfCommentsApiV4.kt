/*
 * Declares Retrofit suspend calls to a site's /v4 live-comments service, each keyed by site id: a
 * container lookup, a bulk count-and-status request and a visible-comment count, with
 * getArticleCommentsCount reusing the container lookup.
 */
package com.jaltevio.comments.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface VfCommentsApiV4 {

    @GET("/v4/livecomments/{siteId}?limit=1")
    suspend fun getCommentsContainer(
        @Path("siteId") siteId: String,
        @Query("container_id") containerId: String,
    ): VfCommentsContainerResponse

    /**
     * The container ids travel in the request body rather than the URL.
     */
    @POST("/v4/livecomments/{siteId}/content-containers/comment-count-and-status/by-container-ids")
    suspend fun getBulkCommentsCount(
        @Path("siteId") siteId: String,
        @Body containerId: List<String>,
    ): List<VfBulkCommentsCountResponse>

    @GET("/v4/livecomments/{siteId}/{containerId}/comments/visible/count")
    suspend fun getCommentsCount(
        @Path("siteId") siteId: String,
        @Path("containerId") containerId: String,
    ): VfCommentsCountResponse

    /**
     * Publication "p1" and article "a9" give container id "p1/a9", sent as the container_id query
     * value; the result is that container's commentsCount.
     */
    suspend fun getArticleCommentsCount(
        siteId: String,
        publicationId: String,
        articleId: String,
    ): Int = getCommentsContainer(
        siteId = siteId,
        containerId = listOf(publicationId, articleId)
            .joinToString("/"),
    ).commentsCount
}
