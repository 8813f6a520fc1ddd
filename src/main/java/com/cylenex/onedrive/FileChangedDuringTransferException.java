/*
 * An IOException subtype that carries only a caller-supplied message.
 */
package com.cylenex.onedrive;

import java.io.IOException;

public final class FileChangedDuringTransferException extends IOException {
   public FileChangedDuringTransferException(String message) {
      super(message);
   }
}
