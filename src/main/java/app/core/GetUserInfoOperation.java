/*
 * Issues one GET to the OCS user endpoint with format=json and the OCS-APIRequest header, reads
 * ocs.data into a new UserInfo and returns it as the only data item. A non-200 status fails after
 * the body is drained. A missing ocs, data or id throws JSONException, which the catch turns into
 * a failed result. The connection is released on every path.
 */
package app.core;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.UserInfo;
import com.brivivel.android.lib.common.operations.RemoteOperation;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;

import java.util.ArrayList;

import org.apache.commons.httpclient.methods.GetMethod;
import org.json.JSONObject;

/**
 * Reads the signed-in user from the server's OCS user endpoint. The data holds one UserInfo.
 */
public class GetUserInfoOperation extends RemoteOperation {

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        GetMethod method = null;
        try {
            method = new GetMethod(client.getBaseUri() + "/ocs/v1.php/cloud/user?format=json");
            method.addRequestHeader("OCS-APIRequest", "true");
            int status = client.executeMethod(method, 30000, 5000);
            if (status != 200) {
                client.exhaustResponse(method.getResponseBodyAsStream());
                return new RemoteOperationResult(false, method);
            }
            JSONObject data = new JSONObject(method.getResponseBodyAsString()).getJSONObject("ocs").getJSONObject("data");
            UserInfo user = new UserInfo();
            user.id = data.getString("id");
            user.displayName = data.optString("display-name", null);
            // isNull is tested first because optString renders a JSON null as the text null
            // instead of using the fallback.
            user.email = data.isNull("email") ? null : data.optString("email", null);
            JSONObject quota = data.optJSONObject("quota");
            // Without a quota object the quota numbers stay as UserInfo created them; with one,
            // any missing key reads as 0 from optLong.
            if (quota != null) {
                user.quota.free = quota.optLong("free");
                user.quota.used = quota.optLong("used");
                user.quota.total = quota.optLong("total");
            }
            ArrayList<Object> list = new ArrayList<>();
            list.add(user);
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
