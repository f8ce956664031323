package tp.sengsational.com.threepeat;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web access for InteractorImpl: reads the i-orp form page, merges the run's inputs into the
 * form's defaults and posts the plan request.
 */
public class LoadDataHelper {
    private static final Pattern INPUT_TAG = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static LoadDataHelper instance;

    public static synchronized LoadDataHelper getInstance() {
        if (instance == null) instance = new LoadDataHelper();
        return instance;
    }

    /**
     * GETs the page and returns its text. The referer header is sent only when it is not null.
     */
    public static String getPageContent(String url, String referer, CloseableHttpClient client, BasicCookieStore cookieStore) throws Exception {
        HttpGet get = new HttpGet(url);
        if (referer != null) get.setHeader("Referer", referer);
        HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(cookieStore);
        return getResultBuffer(client.execute(get, context)).toString();
    }

    /**
     * Each input of the page's form with its default value, in form order. An input field of the
     * same name replaces the default, and input fields the form lacks are added at the end.
     */
    public List<NameValuePair> getFormParams(String page, ArrayList<BasicNameValuePair> inputFields) {
        int formStart = page.toLowerCase().indexOf("<form");
        int formEnd = page.toLowerCase().indexOf("</form>", Math.max(formStart, 0));
        String form = page.substring(Math.max(formStart, 0), formEnd > 0 ? formEnd : page.length());
        List<NameValuePair> params = new ArrayList<>();
        Matcher tag = INPUT_TAG.matcher(form);
        while (tag.find()) {
            String name = getAttribute(tag.group(), "name");
            String value = getAttribute(tag.group(), "value");
            if (name != null) params.add(new BasicNameValuePair(name, value == null ? "" : value));
        }
        for (BasicNameValuePair inputField : inputFields) {
            int i = 0;
            while (i < params.size() && !params.get(i).getName().equals(inputField.getName())) i++;
            if (i < params.size()) params.set(i, inputField);
            else params.add(inputField);
        }
        return params;
    }

    private static String getAttribute(String tag, String attribute) {
        Matcher m = Pattern.compile("\\s" + attribute + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE).matcher(tag);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
    }

    /**
     * POSTs the parameters form-encoded and returns the response, whose body is still to be read.
     */
    public HttpResponse sendPost(String url, List<NameValuePair> params, CloseableHttpClient client) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return client.execute(post);
    }

    public static StringBuilder getResultBuffer(HttpResponse response) throws Exception {
        return new StringBuilder(EntityUtils.toString(response.getEntity(), Consts.UTF_8));
    }

    public static String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
