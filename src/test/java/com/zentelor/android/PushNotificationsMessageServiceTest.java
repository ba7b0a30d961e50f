/*
 * Checks that push tokens reach the backend through Firebase's token flow. installPlayServices
 * registers a package under the Play services name in Robolectric's package manager. tokenRequest
 * polls the broadcasts for Firebase's token request, and issueToken replies on the Messenger
 * carried in that request. issueToken must come after whatever triggers a request, which is
 * onNewToken in one test and signing in in the other. server.pushTokens then reads what the
 * backend stored for a user id.
 */
package com.zentelor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import testing.AppTestBase;

/**
 * The device's push token reaches the backend for the signed-in user. Android hands Firebase
 * its tokens through Google Play services, which is not here; the test installs a package of that
 * name and answers the token requests Firebase broadcasts to it, as Play services would.
 */
public class PushNotificationsMessageServiceTest extends AppTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Declares the package with the C2DM send permission granted and an ApplicationInfo of the
     * same name, then installs it so the package manager reports it present.
     */
    private static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 11_000_000;
        gms.requestedPermissions = new String[]{"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /** The latest token request Firebase sent to Play services, or null after a few seconds without one. */
    private static Intent tokenRequest() throws InterruptedException {
        // Polls 40 times with a 50 ms sleep and a settle between polls. It gives up after roughly
        // two seconds of sleeping and returns null.
        for (int i = 0; i < 40; i++) {
            List<Intent> sent = shadowOf(app()).getBroadcastIntents();
            // Scans newest first, so the latest matching broadcast wins over earlier ones in the
            // list.
            for (int j = sent.size() - 1; j >= 0; j--) {
                if ("com.google.iid.TOKEN_REQUEST".equals(sent.get(j).getAction())) {
                    return sent.get(j);
                }
            }
            Thread.sleep(50);
            settle();
        }
        return null;
    }

    /** Play services answers the request with this token. */
    private static void issueToken(String token) throws Exception {
        Intent request = tokenRequest();
        assertNotNull("no token request", request);
        Message answer = Message.obtain();
        // The registration_id is the request's kid extra with the token appended, and it travels
        // in a REGISTRATION intent as the message object.
        answer.obj = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", request.getStringExtra("kid") + token);
        ((Messenger) request.getParcelableExtra("google.messenger")).send(answer);
        settle();
        settle();
    }

    private static PushNotificationsMessageService startService() {
        return Robolectric.buildService(PushNotificationsMessageService.class).create().get();
    }

    @Test
    public void aNewTokenIsRegisteredForTheSignedInUserAndAMessageIsLogged() throws Exception {
        signIn("ada@acme.test", "analytical-engine");
        installPlayServices();
        PushNotificationsMessageService service = startService();

        // The same token goes to onNewToken and comes back as Play services' answer. The backend
        // must end up with exactly that one token for the user.
        service.onNewToken("device-token-1");
        issueToken("device-token-1");
        assertEquals(Collections.singletonList("device-token-1"), server.pushTokens("u-ada"));

        Bundle data = new Bundle();
        data.putString("gcm.n.title", "Bob commented");
        // The message carries only a notification title, and the service must log a Crashlytics
        // line starting with the given prefix.
        service.onMessageReceived(new RemoteMessage(data));
        assertTrue(FirebaseCrashlytics.getInstance().getLogs().stream()
                .anyMatch(line -> line.startsWith("PushMessageService: Received Message Notification")));
    }

    @Test
    public void signingInRegistersTheDevice() throws Exception {
        installPlayServices();
        // There is no onNewToken call here. Signing in alone must cause a token request, which
        // issueToken answers, and the token is registered for this second user.
        signIn("bob@acme.test", "difference-engine");

        issueToken("device-token-2");
        assertEquals(Collections.singletonList("device-token-2"), server.pushTokens("u-bob"));
    }
}
