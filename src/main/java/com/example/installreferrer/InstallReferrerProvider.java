/*
 * Captures the Play Store install referrer when the provider is created and makes it available
 * through SharedPreferences. onCreate starts an InstallReferrerClient connection only when the
 * provider's context is an Application. On an OK response, the asynchronous setup callback reads
 * the referrer and stores it under "referrer" in the "InstallPrefs" file. getInstallReferrer reads
 * that same preference from any Context, so it returns an empty string until the callback has
 * stored a value. The query, insert, update, delete and getType methods do no work.
 */
package com.example.installreferrer;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;

public class InstallReferrerProvider extends ContentProvider {
    private static final String REFERRER_KEY = "referrer";
    /**
     * Built in initInstallReferrer and used again by the setup callback and getReferrerData, so it
     * must be assigned before the connection reports back.
     */
    private InstallReferrerClient referrerClient;

    public static String getInstallReferrer(Context context) {
        SharedPreferences pref = context.getSharedPreferences("InstallPrefs", Context.MODE_PRIVATE);
        // Defaults to an empty string when nothing has been saved yet, for example before the
        // setup callback has run.
        String referrer = pref.getString(REFERRER_KEY, "");
        try {
            // Encodes to UTF-8 bytes and decodes them back; if the encoding is rejected, the
            // exception is printed and the value is returned as read.
            referrer = new String(referrer.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return referrer;
    }

    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // Any other Context type skips the connection, so no referrer is recorded.
            if (context instanceof Application) {
                initInstallReferrer(context);
            }
        }

        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    private void initInstallReferrer(final Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        getReferrerData(context);
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        break;
                }
                // Runs after every response code, including ones the switch does not list, so the
                // connection is closed once setup has reported.
                referrerClient.endConnection();
            }

            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    private void getReferrerData(Context context) {
        try {
            ReferrerDetails details = referrerClient.getInstallReferrer();
            String referrer = new String(details.getInstallReferrer().getBytes("UTF-8"), "UTF-8");
            SharedPreferences pref = context.getSharedPreferences("InstallPrefs", Context.MODE_PRIVATE);
            String pref_referrer = pref.getString(REFERRER_KEY, "");

            // Only the first referrer saved is kept; a stored value is never overwritten, and
            // commit writes it synchronously.
            if (pref_referrer.isEmpty()) {
                SharedPreferences.Editor ed = pref.edit();
                ed.putString(REFERRER_KEY, referrer);
                ed.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
