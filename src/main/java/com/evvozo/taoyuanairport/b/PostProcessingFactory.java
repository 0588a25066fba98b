package com.evvozo.taoyuanairport.b;

import b.b.c.J;
import b.b.c.K;
import b.b.c.q;

/**
 * Configure some classes to post-processing after deserialization.
 * <p>
 * Any object that implements <code>PostProcessable</code> will be invoked after
 * {@link J} deserialize the object.
 * </p>
 */
public class PostProcessingFactory implements K {


	public interface PostProcessable {


		void postProcess();
	}


	/**
	 * Every requested type gets wrapped, including types that never implement PostProcessable. The
	 * check happens on each read.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T> J<T> a(q gson, b.b.c.c.a_2<T> type) {
		J<Object> delegate = (J) gson.a(this, type);
		return (J) new PostProcessingAdapter(this, delegate);
	}
}
