package com.cylenex.nextcloud;

import com.brivivel.android.lib.common.network.h;
import com.brivivel.android.lib.common.operations.RemoteOperationResult;
import com.brivivel.android.lib.common.operations.c;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.core.FileLogger;
import app.core.l40;
import app.core.pm;
import app.core.r40;
import app.core.t40;
import app.core.v40;
import app.core.w40;

/**
 * Reads quota-used-bytes and quota-available-bytes for remotePath and returns them as a single
 * QuotaInfo in the result data.
 */
public class QuotaOperation extends c {

    private String remotePath;

    public QuotaOperation(String remotePath) {
        this.remotePath = remotePath;
    }

    @Override
    protected RemoteOperationResult c(pm client) {
        l40 query = null;
        RemoteOperationResult result;
        try {
            // Set up the set of properties
            v40 propSet = h.d();
            propSet.f(t40.b("quota-available-bytes"));
            propSet.f(t40.b("quota-used-bytes"));

            // Generate query
            query = new l40(
                    client.q() + h.a(remotePath),
                    propSet, 0);

            int status = client.j(query, 40000 /* 40 sec */, 5000 /* 5 sec */);
            // 207 Multi-Status is the usual WebDAV reply to a property query; 200 is accepted too.
            boolean successful = (status == 207 || status == 200);

            if (successful) {
                // Parse the response
                org.apache.jackrabbit.webdav.c[] responses =
                        query.J0().d();
                // Only the first response is read. An empty array, or a 404 group with no second
                // group, throws and ends up in the catch below.
                org.apache.jackrabbit.webdav.c data = responses[0];

                int statusCode = data.i()[0].b();

                // properties can come in an OK and a NOT FOUND group; when the first group is NOT FOUND, take the second
                int status_prop =
                        (statusCode == 404) ?
                        data.i()[1].b()
                        :
                        statusCode;

                w40 properties_prop = data.g(status_prop);
                QuotaInfo quotaInfo = new QuotaInfo();
                r40 quota_used_property = properties_prop.g(t40.b("quota-used-bytes"));
                // A missing property or value leaves that QuotaInfo field at its default.
                if (quota_used_property != null) {
                    String value = (String) quota_used_property.getValue();
                    if (value != null) {
                        try {
                            // BigDecimal accepts decimal and exponent forms and longValue drops
                            // the fraction, so "1234.7" gives 1234. Values beyond the long range
                            // keep only their low 64 bits.
                            quotaInfo.usedBytes = new BigDecimal(value).longValue();
                        } catch (NumberFormatException nfe) {
                            FileLogger.error("Bad value for {}: '{}', username={}, WebDavURI={}, remotePath={}",
                                    "quota-used-bytes", value, client.p().getUsername(), client.q(), remotePath);
                        }
                    }
                }

                r40 quota_available_property = properties_prop.g(t40.b("quota-available-bytes"));
                if (quota_available_property != null) {
                    String value = (String) quota_available_property.getValue();
                    if (value != null) {
                        try {
                            quotaInfo.availableBytes = new BigDecimal(value).longValue();
                        } catch (NumberFormatException nfe) {
                            FileLogger.error("Bad value for {}: '{}', username={}, WebDavURI={}, remotePath={}",
                                    "quota-available-bytes", value, client.p().getUsername(), client.q(), remotePath);
                        }
                    }
                }

                ArrayList<Object> response = new ArrayList<Object>();
                response.add(quotaInfo);
                // Success is reported even when neither property could be read.
                result = new RemoteOperationResult(true, query);
                result.l(response);

            } else {
                result = new RemoteOperationResult(false, query);
                client.k(query.v());
            }

        } catch (Exception e) {
            // Any exception, including a malformed response, becomes a failed result and is not
            // rethrown.
            result = new RemoteOperationResult(e);
            FileLogger.error("Read file " + remotePath + " failed: " + result.g(), result.d());
        } finally {
            // Runs on every path, including after an exception.
            if (query != null)
                query.p();
        }

        return result;
    }
}
