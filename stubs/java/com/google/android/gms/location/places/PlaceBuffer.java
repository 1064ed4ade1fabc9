// Stand-in for the old Places API (PlaceBuffer): the answer to getPlaceById, here only its Status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class PlaceBuffer implements Result, Releasable {
    private final Status status;

    public PlaceBuffer(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public void release() {
    }
}
