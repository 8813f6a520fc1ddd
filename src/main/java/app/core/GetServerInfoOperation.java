/*
 * Sends one GET to status.php under the client's base URI with 30000 and 5000 ms timeouts and
 * parses the JSON body. Any non-200 status, a false or missing installed flag, or any exception
 * gives a failed result. The connection is released on every path.
 */
package app.core;

import android.content.Context;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.util.ArrayList;

import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONObject;

/**
 * Reads the server's status.php. The data holds the server Version; the call fails when the server
 * reports it is not installed.
 */
public class GetServerInfoOperation extends RemoteOperation {

    public GetServerInfoOperation(Context context) {
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        GetMethod method = null;
        try {
            method = new GetMethod(client.getBaseUri() + "/status.php");
            int status = client.executeMethod(method, 30000, 5000);
            if (status != 200) {
                // The unread body is drained before giving up, so the connection can be reused.
                client.exhaustResponse(method.getResponseBodyAsStream());
                return new RemoteOperationResult(false, method);
            }
            JSONObject json = new JSONObject(method.getResponseBodyAsString());
            if (!json.optBoolean("installed")) {
                return new RemoteOperationResult(false, method);
            }
            ArrayList<Object> list = new ArrayList<>();
            // getString throws when version is missing, and the catch turns that into a failed
            // result.
            list.add(new Version(json.getString("version")));
            RemoteOperationResult result = new RemoteOperationResult(true, method);
            result.setData(list);
            return result;
        } catch (Exception e) {
            return new RemoteOperationResult(e);
        } finally {
            if (method != null) method.releaseConnection();
        }
    }
}
