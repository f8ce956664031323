package tp.sengsational.com.threepeat;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

/** Test support: the i-orp stand-in, and a results screen run to its end. */
final class ResultsRun {
    private static String standInSite;

    /** Starts stubs/IorpStandIn.java once on a free port and returns its address. */
    static synchronized String standIn() throws Exception {
        if (standInSite == null) {
            Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/IorpStandIn.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
            String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
            standInSite = line.substring(line.indexOf("http://"));
        }
        return standInSite;
    }

    /**
     * A proxy on a free port in front of the stand-in that holds each plan request (POST /ORPCGIb.pl)
     * until the test lets it through, so that the test acts while the run surely has years left.
     * It points the app at itself (iorp.site) and first lets the given number of plan requests through.
     */
    static final class Gate implements AutoCloseable {
        private final Semaphore plans;
        private final HttpServer server;

        Gate(int planRequests) throws Exception {
            plans = new Semaphore(planRequests);
            String standIn = standIn();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                if (exchange.getRequestURI().getPath().equals("/ORPCGIb.pl")) plans.acquireUninterruptibly();
                HttpURLConnection forward = (HttpURLConnection) new URL(standIn + exchange.getRequestURI()).openConnection();
                forward.setRequestMethod(exchange.getRequestMethod());
                if (exchange.getRequestMethod().equals("POST")) {
                    forward.setDoOutput(true);
                    forward.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
                    try (OutputStream out = forward.getOutputStream()) {
                        exchange.getRequestBody().transferTo(out);
                    }
                }
                byte[] page = forward.getInputStream().readAllBytes();
                exchange.getResponseHeaders().set("Content-Type", forward.getContentType());
                exchange.sendResponseHeaders(forward.getResponseCode(), page.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(page);
                }
            });
            server.start();
            System.setProperty("iorp.site", "http://localhost:" + server.getAddress().getPort());
        }

        /** Lets every plan request through from now on. */
        void open() {
            plans.release(10_000);
        }

        @Override
        public void close() {
            open();
            server.stop(0);
        }
    }

    /** Starts the results screen with the intent and runs its main looper until the run has ended. */
    static ResultsActivity run(Intent intent, Consumer<ResultsActivity> afterEachTask) throws Exception {
        ResultsActivity activity = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();
        runUntilDone(presenter(activity), () -> afterEachTask.accept(activity));
        return activity;
    }

    /** The presenter the results screen made for its run. */
    static Presenter presenter(ResultsActivity activity) throws Exception {
        Field field = ResultsActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        return (Presenter) field.get(activity);
    }

    /** Runs the main looper, one task at a time, until the presenter's run has ended. */
    static void runUntilDone(Presenter presenter, Runnable afterEachTask) throws Exception {
        long end = System.currentTimeMillis() + 600_000;
        do {
            afterEachTask.run();
            Thread.sleep(10);
            while (!shadowMainLooper().isIdle()) {
                shadowMainLooper().runOneTask();
                afterEachTask.run();
            }
        } while (presenter.isRunning() && System.currentTimeMillis() < end);
        shadowMainLooper().idle();
    }

    /** The texts of each row of the results list, bound as the list binds them. */
    static List<String> rows(ResultsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView1);
        ResultsAdapter adapter = (ResultsAdapter) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ResultsAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(texts((ViewGroup) holder.itemView));
        }
        return rows;
    }

    private static String texts(ViewGroup group) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ViewGroup) sb.append(texts((ViewGroup) group.getChildAt(i))).append(" | ");
            else if (group.getChildAt(i) instanceof TextView) sb.append(((TextView) group.getChildAt(i)).getText()).append(' ');
        }
        return sb.toString().trim();
    }
}
