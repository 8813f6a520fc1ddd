package com.cylenex.onedrive.access;

import okhttp3.RequestBody;

import tt.Body;
import tt.DELETE;
import tt.DeltaCollection;
import tt.Drive;
import tt.DriveCollection;
import tt.DriveItem;
import tt.DriveItemCollection;
import tt.GET;
import tt.Headers;
import tt.PATCH;
import tt.POST;
import tt.PUT;
import tt.Path;
import tt.SiteCollection;
import tt.UploadSession;
import tt.User;

/**
 * Retrofit interface describing the OneDrive REST API. This provides an easy-to-use
 * Java programming interface for communicating with OneDrive.
 */
public interface OneDriveService {

    /**
     * List default drive
     * @return default drive
     */
    @GET("me/drive")
    @Headers("Accept: application/json")
    retrofit2.Call<Drive> getDefaultDrive();

    /**
     * List SharePoint sites.
     * @return SharePoint sites
     */
    @GET("sites?search=&top=200")
    @Headers("Accept: application/json")
    retrofit2.Call<SiteCollection> listSites();

    /**
     * List Drives (document libraries) of a SharePoint site.
     * @param siteId id of the SharePoint site
     * @return SharePoint drives
     */
    @GET("sites/{site-id}/drives?top=200")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveCollection> listSiteDrives(@Path("site-id") String siteId);

    /**
     * List files and folders shared with me.
     * @return files and folders shared with me.
     */
    @GET("me/drive/sharedWithMe?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime&top=200")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItemCollection> listSharedWithMe();

    /**
     * Returns information about the current User.
     * @return User information
     */
    @GET("me")
    @Headers("Accept: application/json")
    retrofit2.Call<User> getMe();

    /**
     * Returns information about the root folder of a drive.
     * @param driveId id of the drive
     * @return the root folder metadata
     */
    @GET("drives/{drive-id}/root?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItem> getDriveRoot(@Path("drive-id") String driveId);

    /**
     * Gets item metadata for a path under a parent item ID.
     * @param driveId id of the drive
     * @param itemId id of the folder
     * @param path file path under the folder
     * @return item metadata
     */
    @GET("drives/{drive-id}/items/{folder-id}:{item-path}?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItem> getItemInFolderByPath(@Path("drive-id") String driveId, @Path("folder-id") String itemId, @Path("item-path") String path);

    /**
     * Gets item metadata for a path relative to a drive root.
     * @param driveId id of the drive
     * @param path path relative to a drive root
     * @return item metadata
     */
    @GET("drives/{drive-id}/root:{item-path}?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime,@content.downloadUrl,@microsoft.graph.downloadUrl")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItem> getItemByPath(@Path("drive-id") String driveId, @Path("item-path") String path);

    /**
     * Lists the children of a item (file or folder).
     * @param driveId id of the drive
     * @param itemId id of the item
     * @return a list of children
     */
    @GET("drives/{drive-id}/items/{folder-id}/children?select=id,name,parentReference,remoteItem,folder,file,fileSystemInfo,size,lastModifiedDateTime&top=200")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItemCollection> listChildren(@Path("drive-id") String driveId, @Path("folder-id") String itemId);

    /**
     * Track changes for all files under the drive root.
     * @param driveId id of the drive (root)
     * @return a list of changes and a "delta" token
     */
    @GET("drives/{drive-id}/root/delta?top=200")
    retrofit2.Call<DeltaCollection> getDriveRootDelta(@Path("drive-id") String driveId);

    /**
     * Track changes for all files under a path.
     * @param driveId id of the drive
     * @param itemId id of the item
     * @return a list of changes and a "delta" token
     */
    @GET("drives/{drive-id}/items/{item-id}/delta?top=200")
    retrofit2.Call<DeltaCollection> getItemDelta(@Path("drive-id") String driveId, @Path("item-id") String itemId);

    /**
     * Creates a child item.
     * @param driveId id of the drive
     * @param parentId id of the parent
     * @param metadata The item to create
     * @return A item resource if successful
     */
    @POST("drives/{drive-id}/items/{parent-id}/children")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItem> createChildItem(@Path("drive-id") String driveId, @Path("parent-id") String parentId, @Body DriveItem metadata);


    /**
     * Deletes the specified item.
     *
     * @param driveId id of the drive
     * @param itemId id of the item
     * @return An empty result if successful
     */
    @DELETE("drives/{drive-id}/items/{item-id}/")
    retrofit2.Call<Void> deleteItem(@Path("drive-id") String driveId, @Path("item-id") String itemId);

    /**
     * Updates item metadata.
     *
     * @param driveId id of the drive
     * @param itemId id of the item
     * @param metadata the item
     * @return the item
     */
    @PATCH("drives/{drive-id}/items/{item-id}")
    @Headers("Accept: application/json")
    retrofit2.Call<DriveItem> updateItem(@Path("drive-id") String driveId, @Path("item-id") String itemId, @Body DriveItem metadata);

    /**
     * Uploads data for a file directly to a particular folder.
     *
     * @param driveId id of the drive
     * @param folderId id of the folder
     * @param filename The name of the file to create
     * @return A item resource if successful
     */
    @PUT("drives/{drive-id}/items/{folder-id}:/{file-name}:/content")
    retrofit2.Call<DriveItem> uploadFile(@Path("drive-id") String driveId, @Path("folder-id") String folderId, @Path("file-name") String filename, @Body RequestBody fileContent);


    /**
     * Sets up an upload session.
     *
     * @param driveId id of the drive
     * @param folderId id of the folder
     * @param filename  the name of the file
     * @return An upload session if successful
     */
    @POST("drives/{drive-id}/items/{folder-id}:/{file-name}:/createUploadSession")
    retrofit2.Call<UploadSession> createUploadSession(@Path("drive-id") String driveId, @Path("folder-id") String folderId, @Path("file-name") String filename);

    /**
     * Copies the specified item.
     *
     * @param driveId id of the drive
     * @param itemId id of the item
     * @param metadata The item to copy
     * @return Ok if successful
     */
    @Headers("Accept: application/json")
    @POST("drives/{drive-id}/items/{item-id}/copy")
    retrofit2.Call<Void> copyItem(@Path("drive-id") String driveId, @Path("item-id") String itemId, @Body DriveItem metadata);

}
