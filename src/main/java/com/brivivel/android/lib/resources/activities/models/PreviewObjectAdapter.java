/*
 * Builds a PreviewObject from a JSON object through Gson's streaming reader: read opens the
 * object, readPreviewObject maps six known property names onto setters and skips the others, and
 * read then closes the object.
 */
package com.brivivel.android.lib.resources.activities.models;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import app.core.PreviewObject;

public class PreviewObjectAdapter extends TypeAdapter<PreviewObject> {
	
	private PreviewObject readPreviewObject(JsonReader reader) throws IOException {
		PreviewObject mPreviewObject = new PreviewObject();
		do {
			// The do-while reads a name before it tests hasNext, so it relies on the caller's
			// hasNext check; an empty object never reaches this point.
			switch (reader.nextName()) {
			
			case "link":
				mPreviewObject.setLink(reader.nextString());
				break;

			case "mimeType":
				mPreviewObject.setMimeType(reader.nextString());
				break;

			case "isMimeTypeIcon":
				mPreviewObject.setIsMimeTypeIcon(reader.nextBoolean());
				break;

			case "source":
				mPreviewObject.setSource(reader.nextString());
				break;

			case "view":
				mPreviewObject.setView(reader.nextString());
				break;

			case "fileId":
				mPreviewObject.setFileId(reader.nextInt());
				break;

			default:
				reader.skipValue();
				break;

			}
		} while (reader.hasNext());

		return mPreviewObject;
	}

	@Override
	public PreviewObject read(JsonReader reader) throws IOException {
		PreviewObject mPreviewObject = new PreviewObject();
		reader.beginObject();

		while (reader.hasNext()) {
			// A JsonToken name is never empty, so this always calls readPreviewObject, which
			// consumes every remaining property; the loop therefore runs once and replaces the
			// object created above.
			if (!reader.peek().toString().isEmpty()) {
				mPreviewObject = readPreviewObject(reader);
			}
		}

		reader.endObject();

		return mPreviewObject;
	}

	@Override
	public void write(JsonWriter writer, PreviewObject value) {
		writePreviewObject(writer, value);
	}
	
	public void writePreviewObject(JsonWriter writer, PreviewObject value) {

	}

}
