/*
 * Starts a phone call to a flight extra's number when run, sending the call intent through the
 * host's fragment.
 */
package com.evvozo.taoyuanairport.details;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.evvozo.taoyuanairport.model.FlightExtra;

import kotlin.jvm.internal.Ref;

// Dials the phone number of a flight extra.
final class CallPhoneRunnable implements Runnable {

    final Ref.BooleanRef refresh;

    final FlightExtraSubscriber host;

    final FragmentActivity activity;

    final FlightExtra.Phone phone;

    @Override
    public final void run() {
        // ACTION_CALL places the call without stopping in the dialer, so Android requires the
        // CALL_PHONE permission; fromParts sets the number as the tel scheme-specific part and
        // encodes characters a URI would otherwise misread.
        host.fragment.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone.getNumber(), null)));
    }

    CallPhoneRunnable(FlightExtra.Phone phone, FlightExtraSubscriber host, FragmentActivity activity, Ref.BooleanRef refresh) {
        this.phone = phone;
        this.host = host;
        this.activity = activity;
        this.refresh = refresh;
    }
}
