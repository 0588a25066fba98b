package com.evvozo.taoyuanairport.b;

import b.b.c.J;

import java.io.IOException;

class PostProcessingAdapter extends J<Object> {


	final PostProcessingFactory factory;
	final J<Object> delegate;


	PostProcessingAdapter(PostProcessingFactory factory, J<Object> delegate) {
		this.factory = factory;
		this.delegate = delegate;
	}

	/**
	 * Writing is passed to the delegate untouched.
	 */
	@Override
	public void a(b.b.c.d.d_2 out, Object value) throws IOException {
		delegate.a(out, value);
	}

	/**
	 * Only results that implement PostProcessable get postProcess() before being returned. Null
	 * results and all other results pass through as read.
	 */
	@Override
	public Object a(b.b.c.d.b_2 in) throws IOException {
		Object result = delegate.a(in);
		if (result instanceof PostProcessingFactory.PostProcessable) {
			((PostProcessingFactory.PostProcessable) result).postProcess();
		}
		return result;
	}
}
