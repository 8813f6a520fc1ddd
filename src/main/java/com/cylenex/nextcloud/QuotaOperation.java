/*
 * Reads a WebDAV resource's used and available quota bytes with a depth-0 PROPFIND and wraps them
 * in a QuotaInfo. On a 200 or 207 reply, the first response's property group is parsed, each value
 * is taken through BigDecimal and stored as a long, and the result carries a one-element list
 * holding the QuotaInfo. Other statuses give a failed result after the body is drained. Exceptions
 * give a failed result carrying the exception, and the connection is released in every case.
 */
package com.cylenex.nextcloud;

import com.brivivel.android.lib.common.OwnCloudClient;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.operations.RemoteOperation;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.core.FileLogger;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

public class QuotaOperation extends RemoteOperation {

    private String remotePath;

    public QuotaOperation(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult run(OwnCloudClient client) {
        PropFindMethod query = null;
        RemoteOperationResult result;
        try {
            // Set up the set of properties
            DavPropertyNameSet propSet = WebdavUtils.getAllPropSet();
            // Both quota names are added to the full property set so they come back in the same
            // reply.
            propSet.add(DavPropertyName.create("quota-available-bytes"));
            propSet.add(DavPropertyName.create("quota-used-bytes"));

            // Generate query
            query = new PropFindMethod(
                    client.getWebdavUri() + WebdavUtils.encodePath(remotePath),
                    propSet, 0);

            int status = client.executeMethod(query, 40000 /* 40 sec */, 5000 /* 5 sec */);
            // 207 Multi-Status is the usual PROPFIND reply; 200 is also taken as success.
            boolean successful = (status == 207 || status == 200);

            if (successful) {
                // Parse the response
                MultiStatusResponse[] responses =
                        query.getResponseBodyAsMultiStatus().getResponses();
                // Depth 0 asks only about the resource itself, so the first response is the one
                // wanted.
                MultiStatusResponse data = responses[0];

                int statusCode = data.getStatus()[0].getStatusCode();

                // properties can come in an OK and a NOT FOUND group; when the first group is NOT FOUND, take the second
                int status_prop =
                        (statusCode == 404) ?
                        data.getStatus()[1].getStatusCode()
                        :
                        statusCode;

                DavPropertySet properties_prop = data.getProperties(status_prop);
                QuotaInfo quotaInfo = new QuotaInfo();
                DavProperty quota_used_property = properties_prop.get(DavPropertyName.create("quota-used-bytes"));
                if (quota_used_property != null) {
                    String value = (String) quota_used_property.getValue();
                    if (value != null) {
                        try {
                            // BigDecimal accepts decimal and exponent forms, and longValue drops
                            // any fraction, so 1024.7 gives 1024. A negative value such as -3 is
                            // kept as is. A missing or unparseable value leaves the field as
                            // QuotaInfo set it.
                            quotaInfo.usedBytes = new BigDecimal(value).longValue();
                        } catch (NumberFormatException nfe) {
                            FileLogger.error("Bad value for {}: '{}', username={}, WebDavURI={}, remotePath={}",
                                    "quota-used-bytes", value, client.getCredentials().getUsername(), client.getWebdavUri(), remotePath);
                        }
                    }
                }

                DavProperty quota_available_property = properties_prop.get(DavPropertyName.create("quota-available-bytes"));
                if (quota_available_property != null) {
                    String value = (String) quota_available_property.getValue();
                    if (value != null) {
                        try {
                            // Parsed the same way as the used-bytes value above.
                            quotaInfo.availableBytes = new BigDecimal(value).longValue();
                        } catch (NumberFormatException nfe) {
                            FileLogger.error("Bad value for {}: '{}', username={}, WebDavURI={}, remotePath={}",
                                    "quota-available-bytes", value, client.getCredentials().getUsername(), client.getWebdavUri(), remotePath);
                        }
                    }
                }

                ArrayList<Object> response = new ArrayList<Object>();
                response.add(quotaInfo);
                // The quota travels as the first and only element of the result's data list.
                result = new RemoteOperationResult(true, query);
                result.setData(response);

            } else {
                result = new RemoteOperationResult(false, query);
                // The unread body is drained before release so the connection can be reused.
                client.exhaustResponse(query.getResponseBodyAsStream());
            }

        } catch (Exception e) {
            // Any failure, including a reply with no responses or a body that cannot be parsed,
            // becomes a failed result holding the exception.
            result = new RemoteOperationResult(e);
            FileLogger.error("Read file " + remotePath + " failed: " + result.getLogMessage(), result.getException());
        } finally {
            // Runs on success, failure and exception alike; query is null only if setup failed
            // before the query was created.
            if (query != null)
                query.releaseConnection();
        }

        return result;
    }
}
