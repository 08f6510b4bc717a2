/*
 * Checks that InstallReferrerProvider, once created, asks the install-referrer service for this
 * package's referrer, stores it, and returns it through getInstallReferrer. Each test registers
 * the GetInstallReferrerService stub in the shared Robolectric application and idles the main
 * looper so the queued bind and reply run before the stored value is read.
 */
package com.example.installreferrer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fresh provider, where attachInfo with null info runs its onCreate, idles the
     * looper, then always reads from app whatever context was passed.
     */
    private String start(Context context) {
        new InstallReferrerProvider().attachInfo(context, null);
        shadowOf(getMainLooper()).idle();
        return InstallReferrerProvider.getInstallReferrer(app);
    }

    @Test
    public void hostStartsLookupThatStoresReferrer() {
        GetInstallReferrerService.install(app).setReferrer(app.getPackageName(), "utm_source=ad");
        // Before the looper runs nothing is stored, and the getter gives an empty string, not
        // null.
        assertEquals("", InstallReferrerProvider.getInstallReferrer(app));
        ContentResolver resolver = app.getContentResolver();
        Uri uri = Uri.parse("content://com.Garvatia.ColoringBook.installreferrer");
        // Every data operation on the provider's authority answers null or 0.
        assertNull(resolver.query(uri, null, null, null, null));
        assertNull(resolver.insert(uri, null));
        assertNull(resolver.getType(uri));
        assertEquals(0, resolver.update(uri, null, null, null));
        assertEquals(0, resolver.delete(uri, null, null));
        shadowOf(getMainLooper()).idle();
        assertEquals("utm_source=ad", InstallReferrerProvider.getInstallReferrer(app));
        // Once the referrer is stored the provider has unbound, so no service connection is left
        // open.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void keepsFirstNonEmptyReferrer() {
        GetInstallReferrerService store = GetInstallReferrerService.install(app);
        store.setReferrer(app.getPackageName(), "");
        assertEquals("", start(app));
        store.setReferrer(app.getPackageName(), "a");
        assertEquals("a", start(app));
        store.setReferrer(app.getPackageName(), "b");
        assertEquals("a", start(app));
    }

    @Test
    public void storesNothingWithoutStoreOrApplication() {
        // With no service registered, the lookup stores nothing.
        assertEquals("", start(app));
        GetInstallReferrerService.install(app).setReferrer(app.getPackageName(), "a");
        // The base context is not an Application, so even with the service present nothing is
        // stored.
        assertEquals("", start(app.getBaseContext()));
    }
}
