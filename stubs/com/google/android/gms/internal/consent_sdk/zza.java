// Local stand-in for the Google UMP consent SDK class of this name: no network, consent is granted at once.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

public final class zza {
    private static final zza INSTANCE = new zza();
    private final zzj info = new zzj();

    private zza() {}

    public static zza zza(Context context) { return INSTANCE; }

    public zzj zzb() { return info; }
}
