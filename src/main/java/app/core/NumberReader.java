/*
 * Strategy for reading one number from a Gson JsonReader; it may throw on malformed JSON or at end
 * of input.
 */
package app.core;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;

public interface NumberReader {
   Number readNumber(JsonReader reader) throws MalformedJsonException, EOFException;
}
