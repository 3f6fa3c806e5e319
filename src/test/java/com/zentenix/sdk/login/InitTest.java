/*
 * Exercises SDK init against the local account server. It covers the consent dialog for a European
 * config, the update dialog for a newer server version, the fallback to a backup server after
 * repeated connection failures, and the exceptions thrown for bad parameters. Server config is
 * edited before init so the SDK reads the changed values. Dialogs are found through Robolectric's
 * ShadowDialog.
 */
package com.zentenix.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.app.GlobalConfig;
import com.zentenix.sdk.common.utils.ResourceUtils;
import com.zentenix.sdk.data.UGInitParams;
import com.zentenix.sdk.service.SDKManager;
import com.zentenix.server.AccountServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Job 1: init, its consent, update and retry dialogs, and its refusal of invalid params. */
public class InitTest extends SdkTestBase {

    @Test
    public void europeUserIsAskedForConsentOnce() throws Exception {
        // With europe set, the first init shows a consent dialog that the agree button dismisses.
        // A second init fires onInitSuccess again but opens no new dialog, so the shown count
        // stays at 1.
        server.config().put("europe", true);
        initSdk();
        assertEquals("onInitSuccess", events.get(0));
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        consent.findViewById(id("R.id.ug_dialog_protocol_agree")).performClick();
        assertFalse(consent.isShowing());

        events.clear();
        initSdk();
        assertEquals("onInitSuccess", events.get(0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        // A versionCode of 999999 makes init show the update dialog, which displays the server's
        // versionName.
        server.config().getJSONObject("version").put("versionCode", 999999).put("versionName", "9.9.9");
        initSdk();
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals("9.9.9", ((TextView) update.findViewById(id("R.id.ug_dialog_update_version"))).getText().toString());
    }

    @Test
    public void thirdFailureOffersARetryOnTheBackupServer() throws Exception {
        // Stops the test server and binds a plain socket to its port, so every init request
        // connects but gets no HTTP reply.
        server.stop();
        AtomicInteger tries = new AtomicInteger();
        // The accepting thread counts each connection and closes it at once.
        try (ServerSocket primary = new ServerSocket(AccountServer.PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            Thread refuser = new Thread(() -> {
                while (true) {
                    try (Socket s = primary.accept()) {
                        tries.incrementAndGet();
                    } catch (Exception e) {
                        // accept throws once try-with-resources closes the socket, which ends the
                        // thread.
                        return;
                    }
                }
            });
            refuser.start();
            SDKManager.getInstance().init(game, params(), listener);
            // After the failed attempts a retry dialog appears and no event has fired. The count
            // of 3 shows the primary was tried three times before the dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog retry = ShadowDialog.getLatestDialog();
            assertNotNull(retry);
            assertEquals(3, tries.get());
            assertTrue(events.isEmpty());

            // Starts a minimal backup server on BACKUP_PORT that answers /user/init with code 0
            // and loginOpen true, reading the request body before replying.
            HttpServer backup = HttpServer.create(new InetSocketAddress("127.0.0.1", AccountServer.BACKUP_PORT), 0);
            backup.createContext("/user/init", ex -> {
                byte[] body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"loginOpen\":true}}".getBytes(StandardCharsets.UTF_8);
                ex.getRequestBody().readAllBytes();
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            backup.start();
            try {
                // Confirming the retry sends init to the backup. Success marks the backup in
                // GlobalConfig, and the unchanged count shows the primary was not contacted again.
                retry.findViewById(id("R.id.ug_dialog_confirm")).performClick();
                waitForEvent("onInitSuccess");
            } finally {
                // Stopped in finally, so a failed wait does not leave the backup port bound.
                backup.stop(0);
            }
            assertTrue(GlobalConfig.getInstance().isServerBackup());
            assertEquals(3, tries.get());
        }
    }

    @Test
    public void invalidParamsThrow() {
        // An empty app key, a null app id, null params and a null listener each make init throw a
        // RuntimeException, and no listener event follows.
        UGInitParams noKey = params();
        noKey.setAppKey("");
        UGInitParams noId = params();
        noId.setAppID(null);
        SDKManager sdk = SDKManager.getInstance();
        assertThrows(RuntimeException.class, () -> sdk.init(game, noKey, listener));
        assertThrows(RuntimeException.class, () -> sdk.init(game, noId, listener));
        assertThrows(RuntimeException.class, () -> sdk.init(game, null, listener));
        assertThrows(RuntimeException.class, () -> sdk.init(game, params(), null));
        waitFor(() -> true);
        assertTrue(events.isEmpty());
    }

    /**
     * Looks up a resource id from its full "R.id." name against the game activity.
     */
    private int id(String name) {
        return ResourceUtils.getResourceID(game, name);
    }
}
