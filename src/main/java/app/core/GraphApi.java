package app.core;

import com.cylenex.onedrive.access.OneDriveApi;

/**
 * The Graph client the OneDrive connection and uploader call; its requests are declared in
 * OneDriveApi and GraphClientFactory builds it.
 */
public interface GraphApi extends OneDriveApi {
}
