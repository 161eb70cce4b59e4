/*
 * Checks that CustomJSONObjRequest stores every Set-Cookie header of a response in the default
 * CookieManager, not just one of them.
 */
package com.elvero.eagleridge.base.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.elvero.eagleridge.AppTestBase;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CustomJSONObjRequestTest extends AppTestBase {

    @Test
    public void everyCookieOfAnAnswerIsStored() {
        CustomJSONObjRequest request = new CustomJSONObjRequest(Request.Method.POST, backend.baseUrl(), new HashMap<>(),
                response -> { }, error -> { });
        // The answer carries three Set-Cookie headers, two with a Domain and one without, and all
        // three must be stored.
        NetworkResponse answer = new NetworkResponse(200, "{}".getBytes(StandardCharsets.UTF_8), false, 0, List.of(
                new Header("Content-Type", "application/json"),
                new Header("Set-Cookie", "session=s1; Domain=localhost"),
                new Header("Set-Cookie", "node=n2; Domain=localhost"),
                new Header("Set-Cookie", "lang=en")));

        assertTrue(request.parseNetworkResponse(answer).isSuccess());
        // The default CookieHandler is expected to be a CookieManager. The cookies are printed and
        // sorted, so the check does not depend on the store's order.
        List<String> stored = ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().stream()
                .map(HttpCookie::toString).sorted().collect(Collectors.toList());
        assertEquals(List.of("lang=en", "node=n2", "session=s1"), stored);
    }
}
