// Stand-in for the Play Store's install-referrer service, a host program that this machine lacks:
// Robolectric binds the install-referrer client to it.
package com.google.android.finsky.externalreferrer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers a fake store package and a bind target for the referrer intent in Robolectric's
 * package manager, then answers each request from a map that setReferrer fills; a package never
 * set gets a null referrer.
 */
public class GetInstallReferrerService extends IGetInstallReferrerService.Stub {
    private final Map<String, String> referrers = new HashMap<>();

    public static GetInstallReferrerService install(Application app) {
        GetInstallReferrerService service = new GetInstallReferrerService();
        ComponentName name = new ComponentName("com.android.vending", GetInstallReferrerService.class.getName());
        Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(name);
        PackageInfo store = new PackageInfo();
        store.packageName = name.getPackageName();
        store.versionCode = 80837300;
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = name.getPackageName();
        resolved.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolved);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
        return service;
    }

    public void setReferrer(String packageName, String referrer) {
        referrers.put(packageName, referrer);
    }

    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrers.get(request.getString("package_name")));
        return answer;
    }
}
