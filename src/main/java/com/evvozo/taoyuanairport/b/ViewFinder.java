/*
 * Looks up views under an activity's content view and wraps them with chainable setters. findById
 * creates a new wrapper on every call, and each setter returns that same wrapper, so calls chain
 * as in AboutActivity.
 */
package com.evvozo.taoyuanairport.b;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class ViewFinder {


    private View root;


    public ViewFinder(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Lookups search
        // only the content frame, so the layout must be set before findById is called.
        root = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }


    public static class ViewWrapper {
        private View view;

        ViewWrapper(View view) {
            this.view = view;
        }
        /**
         * Throws ClassCastException if the wrapped view is not a TextView; every text setter goes
         * through here.
         */
        public TextView asTextView() {
            return (TextView) view;
        }
        public View getView() {
            return view;
        }
        public ViewWrapper hide() {
            view.setVisibility(View.INVISIBLE);
            return this;
        }
        public ViewWrapper show() {
            view.setVisibility(View.VISIBLE);
            return this;
        }
        public ViewWrapper setTextResource(int stringRes) {
            asTextView().setText(stringRes);
            return this;
        }
        public ViewWrapper setText(String value) {
            asTextView().setText(value);
            return this;
        }
        public ViewWrapper setTypeface(Typeface typeface) {
            asTextView().setTypeface(typeface);
            return this;
        }
        public ViewWrapper setClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }
    }


    public ViewWrapper findById(int id) {
        // An unknown id wraps null. getView and asTextView then return null, and the other methods
        // throw NullPointerException.
        return new ViewWrapper(root.findViewById(id));
    }
}
