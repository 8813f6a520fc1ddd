/*
 * Contract for starting and stopping NFC tag detection for an activity, with each detected tag
 * reported to a TagListener.
 */
package app.core;

import android.app.Activity;
import android.nfc.Tag;

public interface NfcTagReader {
   void startListening(Activity activity, NfcCallback callback, NfcTagReader.TagListener listener);

   void stopListening(Activity activity);

   interface TagListener {
      void onTagDetected(Tag tag);
   }
}
