import java.util.LinkedHashMap;
import java.util.Map;

import com.quatatec.core.api.library.domain.HttpRequest;
import com.quatatec.core.api.library.domain.HttpResponse;
import com.quatatec.core.api.library.domain.RestUtilSetting;
import com.quatatec.core.api.library.enums.ApiVersion;
import com.quatatec.core.api.library.enums.HttpMethod;
import com.quatatec.core.api.library.exceptions.HttpStatusException;
import com.quatatec.core.api.library.utility.RestUtils;

/**
 * Calls a JSON REST API through RestUtils. Usage: java -cp "target/classes:target/dependency/*" example/Example.java URL
 */
public class Example
{
    public static class Echo
    {
        public String method;
        public String uri;
        public Map<String, String> headers;
    }

    public static void main(final String[] args)
    {
        final RestUtilSetting restUtilSetting = new RestUtilSetting(args[0], "example", "example-app");
        restUtilSetting.setGenerateApplicationSecret(true);
        RestUtils.initialize(restUtilSetting);

        final RestUtils restUtils = RestUtils.getInstance("example");
        restUtils.setSessionCookie("session=example");
        final Map<String, String> item = new LinkedHashMap<>();
        item.put("name", "blue pen");
        try
        {
            final HttpRequest<Echo> getRequest = new HttpRequest<>(HttpMethod.GET,
                    RestUtils.createUriAndAddParameters("echo", item), Echo.class);
            getRequest.setApiVersion(ApiVersion.V1);
            final HttpResponse<Echo> getResponse = restUtils.execute(getRequest);
            final Echo echo = getResponse.getResponseObject();
            System.out.println("GET " + echo.uri + " sent as " + echo.method + " with headers " + echo.headers);

            final HttpResponse<?> postResponse = restUtils.execute(new HttpRequest<>(HttpMethod.POST, "/echo", item));
            System.out.println("POST reply: " + postResponse.getJsonString());

            item.put("name", "");
            restUtils.execute(new HttpRequest<>(HttpMethod.POST, "/echo", item));
        }
        catch (HttpStatusException e)
        {
            System.out.println("POST refused: status " + e.getStatusCode() + ", invalid fields " + e.getInvalidFields());
        }
    }
}
