/*
 * Serializes a single typed filter condition (key, operator and value) to and from JSON with a
 * hand-written Gson TypeAdapter. write emits the type and operator names, the key, and a value
 * whose JSON form follows the type. read parses the element, picks the generic type from the type
 * name and fills the other fields, keeping the defaults where a field is absent.
 */
package com.norratia.android.server.model.sdk.metadata;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.json.parse.JsonParser;

import java.io.IOException;

public class MetadataFilter<T> {
	public MetadataType type = MetadataType.STRING;
	/**
	 * Defaults to EQ, and read keeps it when the JSON has no operator field.
	 */
	public MetadataOperator operator = MetadataOperator.EQ;
	public String key;
	/**
	 * After read this holds a String, Integer or Double according to type; write also accepts a
	 * numeric String for the number types.
	 */
	public T value;

	public static TypeAdapter<MetadataFilter> newTypeAdapter() {
		return new TypeAdapter<MetadataFilter>() {

			@Override
			public void write(JsonWriter out, MetadataFilter filter) throws IOException {
				if (filter == null || filter.type == null) {
					out.nullValue();
					return;
				}
				out.beginObject();
				out.name("type").value(filter.type.name());
				out.name("operator").value(filter.operator.name());
				out.name("key").value(filter.key);
				// For INTEGER and DOUBLE, value is a String or the boxed Integer or Double that read
				// stores, and is written as a JSON number, e.g. "42" becomes 42; a non-numeric
				// string throws NumberFormatException.
				switch (filter.type) {
					case STRING:
						// For STRING the value must already be a String, or the cast throws
						// ClassCastException.
						out.name("value").value((String)filter.value);
						break;
					case INTEGER:
						out.name("value").value(Integer.parseInt(String.valueOf(filter.value)));
						break;
					case DOUBLE:
						out.name("value").value(Double.parseDouble(String.valueOf(filter.value)));
						break;
				}
				out.endObject();
			}

			@Override
			public MetadataFilter read(JsonReader in) {
				MetadataFilter filter = null;
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(in);
				if (element.isJsonObject()) {
					JsonObject obj = (JsonObject) element;
					// A missing or unknown type name yields null instead of an exception.
					if (!obj.has("type")) return filter;
					MetadataType type;
					try {
						type = MetadataType.valueOf(obj.get("type").getAsString());
					} catch (IllegalArgumentException e) {
						return filter;
					}
					switch (type) {
						case STRING:
							filter = new MetadataFilter<String>();
							break;
						case INTEGER:
							filter = new MetadataFilter<Integer>();
							break;
						case DOUBLE:
							filter = new MetadataFilter<Double>();
							break;
					}
					filter.type = type;
					if (obj.has("operator")) {
						// Unlike type, an operator name that is not a MetadataOperator constant is
						// not caught here, so valueOf's IllegalArgumentException propagates out of
						// read.
						filter.operator = MetadataOperator.valueOf(obj.get("operator").getAsString());
					}
					if (obj.has("key")) {
						filter.key = obj.get("key").getAsString();
					}
					if (obj.has("value")) {
						switch (type) {
							case STRING:
								filter.value = obj.get("value").getAsString();
								break;
							case INTEGER:
								// Gson's primitive accessors also parse numeric strings, so a
								// value of "42" under INTEGER becomes 42.
								filter.value = obj.get("value").getAsInt();
								break;
							case DOUBLE:
								filter.value = obj.get("value").getAsDouble();
								break;
						}
					}
				}
				return filter;
			}
		};
	}
}
