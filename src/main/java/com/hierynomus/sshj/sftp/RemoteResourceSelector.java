package com.hierynomus.sshj.sftp;

import net.schmizz.sshj.sftp.RemoteResourceInfo;

/**
 * Provides a method for selecting a {@link RemoteResourceInfo}
 */
public interface RemoteResourceSelector {

    /**
     * The result of a {@link #select(RemoteResourceInfo)} is
     * one of ACCEPT, CONTINUE or BREAK.
     */
    public static enum Result {
        ACCEPT,
        CONTINUE,
        BREAK
    }

    /**
     * Shared selector that accepts every resource as it comes; it never returns CONTINUE or BREAK.
     */
    public static final RemoteResourceSelector ACCEPT_ALL = new RemoteResourceSelector() {
        @Override
        public Result select(RemoteResourceInfo resource) {
            return Result.ACCEPT;
        }
    };

    Result select(RemoteResourceInfo resource);

}
