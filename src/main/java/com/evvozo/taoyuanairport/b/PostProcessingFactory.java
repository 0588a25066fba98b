package com.evvozo.taoyuanairport.b;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Configure some classes to post-processing after deserialization.
 * <p>
 * Any object that implements <code>PostProcessable</code> will be invoked after
 * {@link TypeAdapter} deserialize the object.
 * </p>
 */
public class PostProcessingFactory implements TypeAdapterFactory {


	public interface PostProcessable {


		void postProcess();
	}


	/**
	 * Every requested type gets wrapped, including types that never implement PostProcessable. The
	 * check happens on each read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		TypeAdapter<Object> delegate = (TypeAdapter) gson.getDelegateAdapter(this, type);
		return (TypeAdapter) new PostProcessingAdapter(this, delegate);
	}
}
