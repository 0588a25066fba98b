/*
 * Wraps the adapter Gson would otherwise use. Writing passes straight through. Reading calls
 * postProcess on the result when it implements PostProcessable and then returns it.
 */
package com.evvozo.taoyuanairport.b;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class PostProcessingAdapter extends TypeAdapter<Object> {


	final PostProcessingFactory factory;
	final TypeAdapter<Object> delegate;


	PostProcessingAdapter(PostProcessingFactory factory, TypeAdapter<Object> delegate) {
		this.factory = factory;
		this.delegate = delegate;
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		delegate.write(out, value);
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		Object result = delegate.read(in);
		// A null result fails the instanceof check, so JSON null comes back without
		// post-processing.
		if (result instanceof PostProcessingFactory.PostProcessable) {
			((PostProcessingFactory.PostProcessable) result).postProcess();
		}
		return result;
	}
}
