/*
 * Runs a command by handing its parameters to a request controller and returning the controller's
 * result. The constructor passes the parameters, controller and public API id to ApiRequest and
 * also keeps the first two for execute. execute logs the call under the parameters' correlation
 * id, delegates to processRequest, then logs the result under the same id before returning it.
 */
package app.core;

import com.microsoft.identity.common.java.exception.ClientException;
import com.microsoft.identity.common.java.logging.LogSession;
import com.microsoft.identity.common.java.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ControllerExecutor extends ApiRequest {
   public static final String TAG = ControllerExecutor.class.getSimpleName();
   /**
    * Shared companion instance; Companion holds no state and only has constructors.
    */
   public static final ControllerExecutor.Companion companion = new ControllerExecutor.Companion(null);
   public final RequestController controller;
   public final BaseCommandParameters2 parameters;

   public ControllerExecutor(BaseCommandParameters2 parameters, RequestController controller, String publicApiId) {
      super(parameters, controller, publicApiId);
      this.parameters = parameters;
      this.controller = controller;
   }

   @Override
   public Wrapped execute() throws ClientException, UnsupportedEncodingException, MalformedURLException {
      LogSession.Companion logSession = LogSession.Companion;
      String tag = TAG;
      logSession.logMethodCall(tag, this.parameters.getCorrelationId(), tag + ".execute");
      // Exceptions from processRequest propagate unchanged, and in that case the result is not
      // logged.
      Wrapped result = this.controller.processRequest(this.parameters);
      Logger.infoWithObject(tag, this.parameters.getCorrelationId(), "Returning result: ", result);
      return result;
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
