/*
 * A single action run against an SMB session, share and sub-path.
 */
package com.cylenex.smb;

import com.hierynomus.smbj.session.Session;

interface SessionOperation<T> {
    T execute(Session session, String share, String subPath) throws Exception;
}
