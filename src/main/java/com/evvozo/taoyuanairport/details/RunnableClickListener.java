/*
 * Adapts a Runnable to a View click listener, as PermissionRequest needs for its snackbar's
 * request action.
 */
package com.evvozo.taoyuanairport.details;

import android.view.View;

final class RunnableClickListener implements View.OnClickListener {

    final Runnable action;

    @Override
    public final void onClick(View view) {
        action.run();
    }

    RunnableClickListener(Runnable runnable) {
        this.action = runnable;
    }
}
