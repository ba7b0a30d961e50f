/*
 * Parses sign-in answers with a Moshi instance that holds AuthorizationResponseAdapter. It checks
 * which subtype comes out, when the result is null, and that an account survives toJson and back.
 * The runner is Robolectric with a plain Application, so no app start-up or Koin graph is
 * involved.
 */
package com.zentelor.android.accounts;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sign-in answer read from JSON the way the API client reads it: the generated adapters plus
 * AuthorizationResponseAdapter, which picks the sealed subtype.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AuthorizationResponseJsonTest {

    /**
     * AuthorizationResponseAdapter is the only adapter added by hand, and a fresh Moshi is built
     * for each test instance.
     */
    private final JsonAdapter<AuthorizationResponse> adapter = new Moshi.Builder()
            .add(new AuthorizationResponseAdapter())
            .build()
            .adapter(AuthorizationResponse.class);

    /**
     * A complete account object that the tests reuse. Its expiresIn of 3600 is later read back as
     * an int.
     */
    private static final String ACCOUNT = "{\"firstName\":\"Ada\",\"lastName\":\"Lovelace\","
            + "\"email\":\"ada@example.com\",\"uid\":\"u1\",\"authToken\":\"t1\",\"refreshToken\":\"r1\","
            + "\"accessTokenInfo\":{\"accessToken\":\"a1\",\"expiresIn\":3600,\"expiresAt\":\"2026-12-17T10:00:00.000Z\"}}";

    @Test
    public void accountWinsOverSecondFactor() throws IOException {
        // When an account is present alongside a true second-factor flag, the result is still the
        // Account subtype.
        AuthorizationResponse response = adapter.fromJson("{\"account\":" + ACCOUNT
                + ",\"additionalFactorRequired\":true,\"supportedAdditionalFactors\":[\"totp\"]}");
        Account account = ((AuthorizationResponse.Account) response).getAccount();
        assertEquals("u1", account.getUid());
        assertEquals("r1", account.getRefreshToken());
        assertEquals(3600, account.getAccessTokenInfo().getExpiresIn());
    }

    @Test
    public void secondFactorNeedsTrueFlagAndList() throws IOException {
        assertEquals(new AuthorizationResponse.AdditionalFactorRequired(singletonList("totp")),
                adapter.fromJson("{\"additionalFactorRequired\":true,\"supportedAdditionalFactors\":[\"totp\"]}"));
        // A false flag gives null even when a factor list is present, and a true flag without the
        // list also gives null, so both fields are needed.
        assertNull(adapter.fromJson("{\"additionalFactorRequired\":false,\"supportedAdditionalFactors\":[\"totp\"]}"));
        assertNull(adapter.fromJson("{\"additionalFactorRequired\":true}"));
    }

    @Test
    public void accountRoundTripsThroughToJson() throws IOException {
        AuthorizationResponse response = adapter.fromJson("{\"account\":" + ACCOUNT + "}");
        // Equality after the round trip means toJson writes every field that fromJson reads back,
        // including the nested access-token info.
        assertEquals(response, adapter.fromJson(adapter.toJson(response)));
    }

    @Test(expected = JsonDataException.class)
    public void accountWithoutUidIsRejected() throws IOException {
        // An account without uid or tokens throws JsonDataException instead of producing a partial
        // account.
        adapter.fromJson("{\"account\":{\"firstName\":\"Ada\",\"lastName\":\"L\",\"email\":\"a@b.c\"}}");
    }
}
