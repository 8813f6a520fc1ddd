/*
 * Update-service callback that, on a completed update or an info response, removes its
 * TaskCompletionSource from the holder's client and logs the event name at debug level; it sets no
 * result on the task itself.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class InstallCallback extends UpdateCallbackStub {
    public final UpdateServiceHolder holder;
    public final PlayLogger logger;
    public final TaskCompletionSource taskSource;

    public InstallCallback(UpdateServiceHolder holder, PlayLogger logger, TaskCompletionSource taskSource) {
        super();
        this.holder = holder;
        this.logger = logger;
        this.taskSource = taskSource;
    }

    @Override
    public void onCompleteUpdate(Bundle state) {
        this.holder.client.removeTask(this.taskSource);
        this.logger.d("onCompleteUpdate");
    }

    @Override
    public void onRequestInfo(Bundle state) {
        this.holder.client.removeTask(this.taskSource);
        this.logger.d("onRequestInfo");
    }
}
