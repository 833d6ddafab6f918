/*
 * Serializes a typed facet to and from JSON through a hand-written Gson TypeAdapter, where a facet
 * is a key with a list of value/count pairs and the generic value type is chosen at runtime from
 * the stored type name. write emits type, size and key, then each pair with its value as a JSON
 * string or number according to the type. read parses the whole element, picks the value type from
 * the type field and rebuilds the pairs. Neither direction derives size from the values list.
 */
package com.norratia.android.server.model.sdk.metadata;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.json.parse.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MetadataFacet<T> {
	public String key;
	public MetadataType type = MetadataType.STRING;
	public List<FacetValue<T>> values;
	/**
	 * Copied through as written; neither direction checks it against the number of values.
	 */
	public int size = 0;
	
	public static TypeAdapter<MetadataFacet> newTypeAdapter() {
		return new TypeAdapter<MetadataFacet>() {

			@Override
			public void write(JsonWriter out, MetadataFacet facet) throws IOException {
				// A null facet, or one with no type, is written as JSON null instead of an object.
				if (facet == null || facet.type == null) {
					out.nullValue();
					return;
				}
				out.beginObject();
				out.name("type").value(facet.type.name());
				out.name("size").value(facet.size);
				out.name("key").value(facet.key);
				// A null values list leaves the "values" field out entirely, and read then leaves
				// the list null.
				if (facet.values != null) {
					out.name("values");
					out.beginArray();
					for (Object element : facet.values) {
						// Each value must be of the Java class matching facet.type (String,
						// Integer or Double), or the casts below throw ClassCastException.
						FacetValue facetValue = (FacetValue) element;
						out.beginObject();
						// The value is written with the JSON type that matches the facet's type
						switch (facet.type) {
							case STRING:
								out.name("value").value((String)facetValue.value);
								break;
							case INTEGER:
								out.name("value").value(((Integer)facetValue.value).intValue());
								break;
							case DOUBLE:
								out.name("value").value(((Double)facetValue.value).doubleValue());
								break;
						}
						// Each pair is written as value then count, e.g. {"value":"red","count":3}
						// for a STRING facet.
						out.name("count").value(facetValue.count);
						out.endObject();
					}
					out.endArray();
				}
				out.endObject();
			}

			@Override
			public MetadataFacet read(JsonReader in) {
				MetadataFacet facet = null;
				JsonParser parser = new JsonParser();
				// The element is parsed into a tree first because the value type is only known
				// once the type field is read, and the fields may come in any order.
				JsonElement element = parser.parse(in);
				if (element.isJsonObject()) {
					JsonObject obj = (JsonObject) element;
					// A missing type, or a name that is not a MetadataType constant, yields null
					// rather than an exception.
					if (!obj.has("type")) return facet;
					MetadataType type;
					try {
						type = MetadataType.valueOf(obj.get("type").getAsString());
					} catch (IllegalArgumentException e) {
						return facet;
					}
					switch (type) {
						case STRING:
							facet = new MetadataFacet<String>();
							facet.type = type;
							break;
						case INTEGER:
							facet = new MetadataFacet<Integer>();
							facet.type = type;
							break;
						case DOUBLE:
							facet = new MetadataFacet<Double>();
							facet.type = type;
							break;
					}
					// An absent size keeps 0 and an absent key keeps null.
					if (obj.has("size")) {
						facet.size = obj.get("size").getAsInt();
					}
					if (obj.has("key")) {
						facet.key = obj.get("key").getAsString();
					}
					if (obj.has("values")) {
						JsonArray array = obj.getAsJsonArray("values");
						switch(type) {
							case STRING:
								facet.values = new ArrayList<FacetValue<String>>();
								break;
							case INTEGER:
								facet.values = new ArrayList<FacetValue<Integer>>();
								break;
							case DOUBLE:
								facet.values = new ArrayList<FacetValue<Double>>();
								break;
						}
						// Each array item must be an object; items missing value or count are
						// skipped, so the list can be shorter than the array.
						for(int i=0; i < array.size(); i++) {
							JsonObject facetValueObj = array.get(i).getAsJsonObject();
							if (facetValueObj.has("value") && facetValueObj.has("count")) {
								switch (type) {
									case STRING:
										((List<FacetValue<String>>)facet.values).add(new FacetValue<String>(facetValueObj.getAsJsonPrimitive("value").getAsString(), facetValueObj.getAsJsonPrimitive("count").getAsInt()));
										break;
									// Gson's primitive accessor also accepts a numeric string, so
									// a value of "7" becomes 7.
									case INTEGER:
										((List<FacetValue<Integer>>)facet.values).add(new FacetValue<Integer>(facetValueObj.getAsJsonPrimitive("value").getAsInt(), facetValueObj.getAsJsonPrimitive("count").getAsInt()));
										break;
									case DOUBLE:
										((List<FacetValue<Double>>)facet.values).add(new FacetValue<Double>(facetValueObj.getAsJsonPrimitive("value").getAsDouble(), facetValueObj.getAsJsonPrimitive("count").getAsInt()));
										break;
								}
							}
						}
					}
				}
				return facet;
			}
		};
	}
}
