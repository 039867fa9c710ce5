package com.quatatec.core.api.library.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.quatatec.core.api.library.domain.HttpRequest;
import com.quatatec.core.api.library.domain.HttpResponse;
import com.quatatec.core.api.library.domain.RestUtilSetting;
import com.quatatec.core.api.library.enums.ApiVersion;
import com.quatatec.core.api.library.enums.HttpMethod;
import com.quatatec.core.api.library.exceptions.HttpStatusException;

class RestUtilsTest
{
    public static class Item
    {
        public String name;
    }

    private RecordingServer server;

    @BeforeEach
    void start() throws Exception
    {
        server = new RecordingServer();
    }

    @AfterEach
    void stop()
    {
        server.close();
        RestUtils.destroy();
    }

    private RestUtils client(final RestUtilSetting restUtilSetting)
    {
        RestUtils.initialize(restUtilSetting);
        return RestUtils.getInstance(restUtilSetting.getKey());
    }

    @Test
    void registersOneClientPerKeyAndForgetsThemOnDestroy()
    {
        RestUtils.initialize(new RestUtilSetting("http://a", "a"));
        final RestUtils first = RestUtils.getInstance("a");
        RestUtils.initialize(Arrays.asList(new RestUtilSetting("http://a", "a"), new RestUtilSetting("http://b", "b")));
        assertNotSame(first, RestUtils.getInstance("a"));
        assertNotNull(RestUtils.getInstance("b"));
        RestUtils.destroy();
        assertThrows(RuntimeException.class, () -> RestUtils.getInstance("a"));
    }

    @Test
    void createsUriWithEncodedParameters()
    {
        final Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("first name", "Ann & Bob");
        parameters.put("page", "2");
        assertEquals("/items?first+name=Ann+%26+Bob&page=2", RestUtils.createUriAndAddParameters("items/", parameters));
    }

    @Test
    void getMapsReplyOntoClassWithHeaders() throws Exception
    {
        server.reply = "{\"name\":\"pen\",\"price\":3}";
        final HttpResponse<Item> response = client(new RestUtilSetting(server.url(), "k"))
                .execute(new HttpRequest<>(HttpMethod.GET, "/items?id=1", Item.class));
        assertEquals("GET", server.method);
        assertEquals("/items?id=1", server.uri);
        assertEquals("pen", response.getResponseObject().name);
        assertEquals(server.reply, response.getJsonString());
        assertEquals("[recorded]", response.getHeaders().get("X-reply"));
    }

    @Test
    void sendsBodyAsJson() throws Exception
    {
        final RestUtils restUtils = client(new RestUtilSetting(server.url(), "k"));
        for (HttpMethod httpMethod : Arrays.asList(HttpMethod.POST, HttpMethod.PUT, HttpMethod.DELETE))
        {
            restUtils.execute(new HttpRequest<>(httpMethod, "/items", Collections.singletonMap("name", "pen")));
            assertEquals(httpMethod.toString(), server.method);
            assertEquals("{\"name\":\"pen\"}", server.body);
        }
        server.status = 201;
        server.reply = "{\"name\":\"pen\"}";
        assertEquals(server.reply, restUtils.execute(new HttpRequest<>(HttpMethod.POST, "/items", Collections.singletonMap("name", "pen"))).getJsonString());
        server.status = 204;
        server.reply = "";
        assertNull(restUtils.execute(new HttpRequest<>(HttpMethod.DELETE, "/items", Collections.singletonMap("name", "pen"))).getJsonString());
    }

    @Test
    void sendsHeadersOnEveryRequest() throws Exception
    {
        final RestUtilSetting restUtilSetting = new RestUtilSetting(server.url(), "k", "app-1");
        restUtilSetting.setGenerateApplicationSecret(true);
        final RestUtils restUtils = client(restUtilSetting);
        restUtils.setSessionCookie("session=42");
        final HttpRequest<Item> httpRequest = new HttpRequest<>(HttpMethod.GET, "/items", Item.class);
        httpRequest.setApiVersion(ApiVersion.V1);
        httpRequest.addHeader("X-Caller", "test");
        restUtils.execute(httpRequest);

        final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(("app-1" + dateFormat.format(new Date())).getBytes(StandardCharsets.UTF_8));
        final StringBuilder secret = new StringBuilder();
        for (byte b : digest)
        {
            secret.append(String.format("%02x", b));
        }
        assertEquals("application/json", server.headers.getFirst("Content-Type"));
        assertEquals("application/json", server.headers.getFirst("Accept"));
        assertEquals("app-1", server.headers.getFirst("Application-Id"));
        assertEquals(secret.toString(), server.headers.getFirst("Application-Secret"));
        assertEquals("session=42", server.headers.getFirst("Cookie"));
        assertEquals("1", server.headers.getFirst("Api-Version"));
        assertEquals("test", server.headers.getFirst("X-Caller"));

        client(new RestUtilSetting(server.url(), "plain")).execute(new HttpRequest<>(HttpMethod.GET, "/items"));
        assertFalse(server.headers.containsKey("Application-Id"));
        assertFalse(server.headers.containsKey("Application-Secret"));
        assertFalse(server.headers.containsKey("Cookie"));
    }

    @Test
    void turnsErrorRepliesIntoExceptions() throws Exception
    {
        final RestUtils restUtils = client(new RestUtilSetting(server.url(), "k"));
        server.status = 400;
        server.reply = "{\"invalidFields\":[\"name\",\"price\"],\"message\":\"invalid\"}";
        HttpStatusException exception = assertThrows(HttpStatusException.class,
                () -> restUtils.execute(new HttpRequest<>(HttpMethod.POST, "/items", Collections.singletonMap("name", ""))));
        assertEquals(400, exception.getStatusCode());
        assertEquals(Arrays.asList("name", "price"), exception.getInvalidFields());
        assertEquals(server.reply, exception.getErrorJson());

        server.status = 404;
        exception = assertThrows(HttpStatusException.class,
                () -> restUtils.execute(new HttpRequest<>(HttpMethod.GET, "/items", Item.class)));
        assertEquals(404, exception.getStatusCode());

        server.status = 200;
        server.reply = "[1, 2]";
        final HttpResponse<Item> response = restUtils.execute(new HttpRequest<>(HttpMethod.GET, "/items", Item.class));
        assertNull(response.getResponseObject());
        assertEquals("[1, 2]", response.getJsonString());
    }

    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void timesOutOnSilentServer() throws Exception
    {
        try (ServerSocket silent = new ServerSocket(0))
        {
            final RestUtilSetting restUtilSetting = new RestUtilSetting("http://localhost:" + silent.getLocalPort(), "k");
            restUtilSetting.setTimeout(300);
            final RuntimeException exception = assertThrows(RuntimeException.class,
                    () -> client(restUtilSetting).execute(new HttpRequest<>(HttpMethod.GET, "/items")));
            assertTrue(exception.getCause() instanceof SocketTimeoutException);
        }
    }

    @Test
    void refusesInvalidInput()
    {
        assertThrows(InvalidParameterException.class, () -> new HttpRequest<>(null, "/items"));
        assertThrows(InvalidParameterException.class, () -> new HttpRequest<>(HttpMethod.GET, ""));
        assertThrows(InvalidParameterException.class, () -> new HttpRequest<>(HttpMethod.GET, "/items", (Object) "body"));
        assertThrows(InvalidParameterException.class, () -> new HttpRequest<>(HttpMethod.GET, "/items", "body", Item.class));
        assertThrows(InvalidParameterException.class, () -> new RestUtilSetting(null, "k"));
        assertThrows(InvalidParameterException.class, () -> new RestUtilSetting("http://a", ""));
    }
}
