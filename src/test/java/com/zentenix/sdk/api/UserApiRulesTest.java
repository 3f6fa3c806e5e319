/*
 * Checks that UserApi refuses bad passwords and email addresses before sending anything, failing
 * at once with code 1 and a resource key, and how login replies with missing fields become UGUser
 * values. Every call reports through record(), which appends "ok" or "failed code msg" to results
 * and keeps any UGUser. Replies come from the account server, or in the reply-parsing tests from
 * serve, which answers every path with one fixed body.
 */
package com.zentenix.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.zentenix.sdk.SdkTestBase;
import com.zentenix.sdk.api.impl.UserApi;
import com.zentenix.sdk.data.UGUser;
import com.zentenix.server.AccountServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** UserApi: the local password and email rules and how login replies are parsed. */
public class UserApiRulesTest extends SdkTestBase {

    /**
     * Filled from the SDK's network threads and read on the test thread, hence copy-on-write
     * lists.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private final List<UGUser> users = new CopyOnWriteArrayList<>();
    private HttpServer fake;

    /**
     * Frees the port taken by serve; fake is set only in tests that call serve.
     */
    @After
    public void stopFake() {
        if (fake != null) {
            fake.stop(0);
        }
    }

    @Test
    public void passwordRuleRefusesLocallyWithCode1() {
        // The refused samples are 5 characters, digits only, letters only, one with a space, one
        // with a symbol and 16 characters; the accepted ones below have 6 and 15 characters with
        // both letters and digits.
        for (String bad : new String[]{"abc12", "123456", "abcdef", "abc 123", "abc12$", "abcde12345678901"}) {
            results.clear();
            UserApi.resetPassword("nobody@mail.example", "", bad, "1", "1", record());
            // No waitFor before this assertion, so the refusal must be delivered before
            // resetPassword returns.
            assertEquals(bad, List.of("failed 1 R.string.ug_password_rule_error"), results);
            UserApi.register("nobody@mail.example", bad, "1", "dev", null, null, record());
            // register must give exactly the same refusal, so both calls apply the same password
            // rule.
            assertEquals(bad, 2, results.size());
            assertEquals(results.get(0), results.get(1));
        }
        for (String good : new String[]{"abc123", "ABCDE1234567890"}) {
            results.clear();
            UserApi.resetPassword("nobody@mail.example", "", good, "1", "1", record());
            // A valid password passes the local rule, so the request reaches the server, which
            // answers code 1 because the address has no account.
            waitFor(() -> !results.isEmpty());
            assertEquals(good, List.of("failed 1 the email not exists"), results);
        }
    }

    @Test
    public void emailRuleRefusesLocallyWithCode1() {
        // Covers a missing @, a domain without a dot, an empty local part, a space and the empty
        // string.
        for (String bad : new String[]{"player", "player@mail", "@mail.example", "pl ayer@mail.example", ""}) {
            results.clear();
            UserApi.sendEmailCodeForRegister(bad, record());
            UserApi.sendEmailCodeForReset(bad, record());
            assertEquals(bad, List.of("failed 1 R.string.ug_email_format_error", "failed 1 R.string.ug_email_format_error"), results);
        }
        results.clear();
        UserApi.sendEmailCodeForRegister("first.last-x@mail.example", record());
        waitFor(() -> !results.isEmpty());
        // A dot and a hyphen in the local part are accepted, and the server sends the code.
        assertEquals(List.of("ok"), results);
    }

    @Test
    public void loginReplyFieldsFallBackToDefaults() throws Exception {
        // The reply carries only uid and token, so every other field must take its parse default.
        serve("{\"code\":0,\"msg\":\"ok\",\"data\":{\"uid\":\"7\",\"token\":\"t7\"}}");
        UserApi.login("a@mail.example", "abc123", "dev", null, null, record());
        UserApi.tokenLogin(6, "7", "t7", "dev", null, record());
        waitFor(() -> users.size() == 2);
        UGUser email = users.stream().filter(u -> u.getLoginType() == 2).findFirst().get();
        UGUser tiktok = users.stream().filter(u -> u.getLoginType() == 6).findFirst().get();
        assertEquals("7", email.getUid());
        assertEquals("t7", email.getToken());
        // Defaults expected: empty name, loginName and passportID, not a new account, account
        // state 1, and an account type equal to the login type (2 for the email login, 6 for the
        // token login).
        assertEquals("", email.getName());
        assertEquals("", email.getLoginName());
        assertEquals("", email.getPassportID());
        assertFalse(email.isNewAccount());
        assertEquals(1, email.getAccountStates());
        assertEquals(2, email.getAccountType());
        assertEquals(6, tiktok.getAccountType());
    }

    @Test
    public void loginReplyWithoutUidFails() throws Exception {
        // The data has no uid, which every login path must treat as a failed parse.
        serve("{\"code\":0,\"msg\":\"ok\",\"data\":{\"token\":\"t7\",\"name\":\"x\"}}");
        UserApi.login("a@mail.example", "abc123", "dev", null, null, record());
        waitFor(() -> results.size() == 1);
        UserApi.platformLogin(3, "g1", null, null, "dev", null, null, record());
        waitFor(() -> results.size() == 2);
        UserApi.register("a@mail.example", "abc123", "1", "dev", null, null, record());
        waitFor(() -> results.size() == 3);
        // login and platformLogin fail with code 4 but register fails with code 3 for the same
        // reply, and no UGUser reaches onSuccess.
        assertEquals("failed 4 login response parse failed", results.get(0));
        assertEquals("failed 4 login response parse failed", results.get(1));
        assertEquals("failed 3 login response parse failed", results.get(2));
        assertEquals(0, users.size());
    }

    /** Replaces the account server with one that answers every path with the given reply. */
    private void serve(String reply) throws Exception {
        // The account server is stopped first because the replacement binds the same port, so
        // UserApi's requests go to it.
        server.stop();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", AccountServer.PORT), 0);
        fake.createContext("/", ex -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The request body is read and ignored: each request gets the same reply whatever it
            // sent.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
    }

    /**
     * Generic, so one helper fits listeners of any reply type; each success adds "ok", and a
     * UGUser result is also kept in users.
     */
    private <T> IApiListener<T> record() {
        return new IApiListener<T>() {
            public void onSuccess(T data) {
                if (data instanceof UGUser) {
                    users.add((UGUser) data);
                }
                results.add("ok");
            }

            public void onFailed(int code, String msg) {
                results.add("failed " + code + " " + msg);
            }
        };
    }
}
