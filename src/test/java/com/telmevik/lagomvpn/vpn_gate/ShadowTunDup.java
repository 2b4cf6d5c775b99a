/*
 * Installed through VpnConnectionTest's Config shadows, this makes every ParcelFileDescriptor.dup
 * return an open read-write descriptor.
 */
package com.telmevik.lagomvpn.vpn_gate;

import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/** Robolectric's dup(FileDescriptor) leaves the copy without its file; the TUN copy is a plain file too. */
@Implements(ParcelFileDescriptor.class)
public class ShadowTunDup extends ShadowParcelFileDescriptor {
    @Implementation
    protected static ParcelFileDescriptor dup(FileDescriptor fd) throws IOException {
        // The given descriptor is ignored: each call opens a new empty temp file, so the copy
        // shares no data with the original.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
