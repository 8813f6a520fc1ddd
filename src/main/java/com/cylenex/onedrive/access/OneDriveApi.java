/*
 * Declares the Microsoft Graph drive endpoints as a Retrofit interface. Each method becomes one
 * HTTP call on a relative URL that Retrofit resolves against its base URL, and it returns an
 * unexecuted Call that the caller must run. Single-item lookups share one select list that
 * includes both download URL annotations. Listings use a shorter list without them and ask for
 * pages of up to 200 entries. Write operations take a path plus a body that the configured
 * converter serializes.
 */
package com.cylenex.onedrive.access;

import okhttp3.RequestBody;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import app.core.DriveItemPage;
import app.core.DriveInfo;
import app.core.ItemsPage;
import app.core.DriveItem;
import app.core.ItemPage;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import app.core.SitesPage;
import app.core.QuotaInfo;
import app.core.SessionRequest;
import app.core.UploadSession;
import app.core.User;

/**
 * Every path is relative with no leading slash, so Retrofit appends it to the base URL rather than
 * replacing the base URL's path.
 */
public interface OneDriveApi {
    @Headers({"Accept: application/json"})
    @GET("me")
    Call<User> getMe();

    @Headers({"Accept: application/json"})
    @GET("me/drive")
    Call<DriveInfo> getDefaultDrive();

    @Headers({"Accept: application/json"})
    @GET("drives/{drive-id}/root?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    Call<DriveItem> getDriveRoot(@Path("drive-id") String driveId);

    /**
     * The item path value is inserted right after "root:" with nothing in between, so the caller
     * supplies its leading separator.
     */
    @Headers({"Accept: application/json"})
    @GET("drives/{drive-id}/root:{item-path}?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    Call<DriveItem> getItemByPath(@Path("drive-id") String driveId, @Path("item-path") String itemPath);

    /**
     * Delta calls send no Accept header, and this one starts from the drive root; each response
     * page holds at most 200 items.
     */
    @GET("drives/{drive-id}/root/delta?top=200")
    Call<DriveItemPage> getDriveDelta(@Path("drive-id") String driveId);

    @Headers({"Accept: application/json"})
    @GET("drives/{drive-id}/items/{folder-id}:{item-path}?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    Call<DriveItem> getItemByRelativePath(@Path("drive-id") String driveId, @Path("folder-id") String folderId, @Path("item-path") String itemPath);

    @GET("drives/{drive-id}/items/{item-id}/delta?top=200")
    Call<DriveItemPage> getItemDelta(@Path("drive-id") String driveId, @Path("item-id") String itemId);

    /**
     * Unlike the single-item lookups, this select list omits the download URL fields, so listed
     * children carry no download link.
     */
    @Headers({"Accept: application/json"})
    @GET("drives/{drive-id}/items/{folder-id}/children?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime&top=200")
    Call<ItemPage> listChildren(@Path("drive-id") String driveId, @Path("folder-id") String folderId);

    @Headers({"Accept: application/json"})
    @GET("me/drive/sharedWithMe?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime&top=200")
    Call<ItemPage> listSharedWithMe();

    @Headers({"Accept: application/json"})
    @GET("sites/{site-id}/drives?top=200")
    Call<ItemsPage> listSiteDrives(@Path("site-id") String siteId);

    @Headers({"Accept: application/json"})
    @GET("sites?search=&top=200")
    Call<SitesPage> listSites();

    /**
     * Sends the whole content in one PUT to a path built from the folder id and file name;
     * Retrofit passes a RequestBody through without using the converter.
     */
    @PUT("drives/{drive-id}/items/{folder-id}:/{file-name}:/content")
    Call<DriveItem> uploadContent(@Path("drive-id") String driveId,
                               @Path("folder-id") String folderId,
                               @Path("file-name") String fileName, @Body RequestBody content);

    /**
     * Uses the same folder-relative path as uploadContent, but POSTs a SessionRequest and returns
     * an UploadSession instead of the finished item.
     */
    @POST("drives/{drive-id}/items/{folder-id}:/{file-name}:/createUploadSession")
    Call<UploadSession> createUploadSession(@Path("drive-id") String driveId,
                                            @Path("folder-id") String folderId,
                                            @Path("file-name") String fileName, @Body SessionRequest request);

    @Headers({"Accept: application/json"})
    @POST("drives/{drive-id}/items/{parent-id}/children")
    Call<DriveItem> createChild(@Path("drive-id") String driveId, @Path("parent-id") String parentId, @Body DriveItem item);

    @Headers({"Accept: application/json"})
    @PATCH("drives/{drive-id}/items/{item-id}")
    Call<DriveItem> updateItem(@Path("drive-id") String driveId, @Path("item-id") String itemId, @Body DriveItem item);

    /**
     * With Call<Void> any response body is discarded, so the caller only sees the status and
     * headers.
     */
    @Headers({"Accept: application/json"})
    @POST("drives/{drive-id}/items/{item-id}/copy")
    Call<Void> copyItem(@Path("drive-id") String driveId, @Path("item-id") String itemId, @Body DriveItem item);

    @DELETE("drives/{drive-id}/items/{item-id}/")
    Call<Void> deleteItem(@Path("drive-id") String driveId, @Path("item-id") String itemId);

    @POST("drives/{drive-id}/items/{item-id}/permanentDelete")
    Call<Void> permanentDeleteItem(@Path("drive-id") String driveId, @Path("item-id") String itemId);

    /**
     * Selects only the quota property of the default drive, on the same me/drive endpoint that
     * getDefaultDrive reads.
     */
    @Headers({"Accept: application/json"})
    @GET("me/drive?select=quota")
    Call<QuotaInfo> getQuota();

}
