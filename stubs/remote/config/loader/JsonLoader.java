package remote.config.loader;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the remote-config client, whose server can't be had here. It reads the config from
 * the local JSON file named by the system property "remote.config.file" (an object holding
 * "service_<id>" entries) and answers with the services asked for. No file, an unreadable one, or
 * none of the services asked for gives onFailure.
 */
public class JsonLoader {
    public static final String CONFIG_FILE_PROPERTY = "remote.config.file";

    public interface JsonCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(String errorMessage);
    }

    /**
     * @param onMainThread answer on the main thread; otherwise on the calling thread
     */
    public static void load(final JsonCallback callback, boolean onMainThread, int... serviceIds) {
        JSONObject result = null;
        String error = null;
        String path = System.getProperty(CONFIG_FILE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            error = "no remote config file";
        } else {
            try {
                JSONObject config = new JSONObject(
                        new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                result = new JSONObject();
                for (int id : serviceIds) {
                    String name = "service_" + id;
                    if (config.has(name)) {
                        result.put(name, config.get(name));
                    }
                }
                if (result.length() == 0) {
                    result = null;
                    error = "none of the services asked for";
                }
            } catch (Exception e) {
                error = "bad remote config: " + e.getMessage();
            }
        }

        final JSONObject answer = result;
        final String failure = error;
        Runnable reply = () -> {
            if (answer != null) {
                callback.onSuccess(answer);
            } else {
                callback.onFailure(failure);
            }
        };
        if (onMainThread) {
            new Handler(Looper.getMainLooper()).post(reply);
        } else {
            reply.run();
        }
    }
}
